/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.remote.gui.angular;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A method of a servlet that the page calls by name: type 1 takes a JSON body read into T and answers R as JSON;
 * type 2 is a GET whose query parameters the method reads and that writes the answer itself.
 */
public abstract class ServiceMethod<T, R> {

    public abstract R invoke( HttpServletRequest request, HttpServletResponse response, T data ) throws IOException;

    public abstract String getMethodName();

    public abstract short getMethodType();
}
