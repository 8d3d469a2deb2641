/*
 * Declares an empty class with no fields or methods.
 */
package hk.com.valvator.gpshongkong.Component;

public class GCMAgent {
}
