/*
 * Checked exception whose message is "[ErrCode:" plus the code plus "]", followed by every msg
 * part joined with no separator; code 5 with "a","b" gives "[ErrCode:5]ab".
 */
package hk.com.valvator.common;

public class SimpleException extends Exception {

	private static final long serialVersionUID = 7676309123525317301L;

	public SimpleException(int errorCode, String...msg){
		super(generateMsg(errorCode, msg));
	}
		
	private static String generateMsg(int errorCode, String[] msg){
		StringBuffer output = new StringBuffer();
		output.append("[ErrCode:");
		output.append(errorCode);
		output.append(']');
		for (int i=0; i<msg.length; i++){
			output.append(msg[i]);
		}
		return output.toString();
	}
}
