/*
 * Checks customPicker's stepping: the tag given in the attribute set is kept, the minus and plus
 * buttons move the value by one but hold it inside its bounds, and setlimit narrows those bounds;
 * the asserts fix 0 and 23 as the default floor and ceiling.
 */
package hk.com.valvator.gpshongkong.Component;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.valvator.gpshongkong.R;

@RunWith(RobolectricTestRunner.class)
public class customPickerTest {
    @Test
    public void hourStepsWithinRange() {
        customPicker picker = new customPicker(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, "start").build());
        assertEquals("start", picker.getTag());
        picker.findViewById(R.id.pickerMinus).performClick();
        assertEquals(0, picker.getTime());
        picker.setTime(22);
        picker.findViewById(R.id.pickerAdd).performClick();
        picker.findViewById(R.id.pickerAdd).performClick();
        // 22 plus two steps would be 24, but the value stops at the ceiling of 23.
        assertEquals(23, picker.getTime());
        picker.setlimit(5, 3);
        picker.setTime(4);
        picker.findViewById(R.id.pickerMinus).performClick();
        picker.findViewById(R.id.pickerMinus).performClick();
        // 4 minus two steps would be 2, but after setlimit(5, 3) the value stops at 3, and the
        // label shows it padded to two digits.
        assertEquals("03", ((android.widget.TextView) picker.findViewById(R.id.dvrPlaybackST)).getText().toString());
    }
}
