/*
 * Declares an empty public class with no fields or methods.
 */
package hk.com.valvator.gpshongkong.Component;

public class AppWebService {
}
