/* Stand-in for the host server's API: only the members the translations plug-in calls. */
package com.inet.remote.gui.angular;

import com.google.gson.Gson;
import com.inet.http.PluginServlet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The servlet of an AngularJS module: GET serves the page, the service methods are called at path/methodName. */
public abstract class AngularApplicationServlet extends HttpServlet implements PluginServlet {

    private final String path;

    private final Map<String, ServiceMethod<?, ?>> methods = new HashMap<>();

    public AngularApplicationServlet( String path ) {
        this.path = path;
    }

    public void addServiceMethod( ServiceMethod<?, ?> method ) {
        methods.put( method.getMethodName(), method );
    }

    @Override
    public String getPath() {
        return path;
    }

    public abstract void handleGet( HttpServletRequest request, HttpServletResponse response, String pathInfo, HashMap<String, String> replace )
        throws IOException;

    private ServiceMethod<?, ?> method( HttpServletRequest request, int type ) {
        String pathInfo = request.getPathInfo();
        ServiceMethod<?, ?> method = pathInfo == null ? null : methods.get( pathInfo.substring( 1 ) );
        return method != null && method.getMethodType() == type ? method : null;
    }

    @Override
    protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        ServiceMethod<?, ?> method = method( request, 2 );
        if( method != null ) {
            method.invoke( request, response, null );
        } else {
            handleGet( request, response, request.getPathInfo(), new HashMap<>() );
        }
    }

    @Override
    @SuppressWarnings( { "unchecked", "rawtypes" } )
    protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException {
        ServiceMethod method = method( request, 1 );
        if( method == null ) {
            response.sendError( HttpServletResponse.SC_NOT_FOUND );
            return;
        }
        Type type = ((ParameterizedType)method.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Gson gson = new Gson();
        Object data = gson.fromJson( new InputStreamReader( request.getInputStream(), StandardCharsets.UTF_8 ), type );
        Object result = method.invoke( request, response, data );
        response.setContentType( "application/json; charset=utf-8" );
        response.getWriter().write( gson.toJson( result ) );
    }
}
