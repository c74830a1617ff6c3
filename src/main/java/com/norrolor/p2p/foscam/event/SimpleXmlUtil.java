/*
 * Parses an XML string into an instance of a given annotated class with the Simple XML library.
 */
package com.norrolor.p2p.foscam.event;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

public class SimpleXmlUtil {


    /**
     * Builds a new Persister on each call; on any exception it prints the stack trace and returns
     * null, and callers cast the result.
     */
    public static Object xmlToObject(String xmlContent,Class<?> clazz) {
        Object obj = null;
        Strategy strategy=new AnnotationStrategy();
        Serializer ser=new Persister(strategy);
        try {
            obj = ser.read(clazz,xmlContent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;

    }

}
