/*
 * Round-trips UserStruct records through BaseDataBase and a UserTable named "UserCfg". The test
 * inserts alice and bob, updates alice, reads her back by company and user id, counts the list,
 * removes her by that key and then removes the rest.
 */
package hk.com.valvator.gpshongkong.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTableTest {
    @Test
    public void savesFindsAndRemovesUsers() {
        BaseDataBase db = new BaseDataBase(RuntimeEnvironment.getApplication());
        UserTable table = new UserTable("UserCfg");
        UserStruct alice = new UserStruct();
        alice.CompID = "demo";
        alice.UserID = "alice";
        alice.Password = "secret";
        alice.hasPOI = true;
        // A successful insert returns a positive value.
        assertTrue(db.insert(alice) > 0);
        UserStruct bob = new UserStruct();
        bob.CompID = "demo";
        bob.UserID = "bob";
        assertTrue(db.insert(bob) > 0);

        alice.AutoLogin = true;
        // AutoLogin is changed after the insert, so reading it back shows the update reached the
        // stored row, with exactly 1 row changed.
        assertEquals(1, db.updateRecordByID(alice));
        UserStruct found = table.GetRecordByPK(db, "demo", "alice");
        assertEquals("secret", found.Password);
        // hasPOI was set before the insert and AutoLogin by the update, so both flags must come
        // back true.
        assertTrue(found.AutoLogin && found.hasPOI);
        assertEquals(2, table.GetRecordDetailList(db).size());

        assertEquals(1, table.RemoveRecordByPK(db, "demo", "alice"));
        assertNull(table.GetRecordByPK(db, "demo", "alice"));
        // Only bob is left at this point, so removeAll reports 1 row.
        assertEquals(1, table.removeAll(db));
        assertEquals(0, table.getSize(db));
    }
}
