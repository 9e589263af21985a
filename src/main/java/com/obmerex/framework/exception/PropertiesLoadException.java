/*
 * Signals a properties source that could not be loaded. Both constructors prefix the given text,
 * so "framework" becomes "Unable to load file framework".
 */
package com.obmerex.framework.exception;

public class PropertiesLoadException extends BaseException {

    public PropertiesLoadException(String resourceBundle, Exception e) {
        super(new StringBuffer("Unable to load file ").append(resourceBundle).toString(), e);
    }

    public PropertiesLoadException(Class theClass,String msg, Throwable cause) {
        super(theClass, new StringBuffer("Unable to load file ").append(msg).toString(), cause);
    }
}
