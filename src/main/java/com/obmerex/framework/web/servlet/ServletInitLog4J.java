/*
 * Configures Log4J when the servlet starts, from a properties file whose path comes from an init
 * parameter and is resolved against the web application's real root path. A missing or invalid
 * path stops startup with a ServletException, and the "watch" parameter chooses between a one-time
 * load and a load that is watched for changes.
 */
package com.obmerex.framework.web.servlet;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Inicializador de Log4J.
 */
public class ServletInitLog4J extends HttpServlet {

  public void init(ServletConfig config) throws ServletException {
    super.init(config);

    org.apache.log4j.Logger log = null;
    String propFile;

    String rawPath = this.getServletContext().getRealPath("/");
    // The value is appended to the root path with no separator added, so a root of "/app/" and
    // "WEB-INF/log4j.properties" give "/app/WEB-INF/log4j.properties".
    propFile = getInitParameter("propertiesLog4J.properties");
    System.out.println("Archivo properties:" + rawPath + propFile);
    // A null or empty value, or a path naming a directory or nothing, ends initialization before
    // Log4J is configured.
    if (propFile == null || propFile.length() == 0 || !new File(rawPath + propFile).isFile()) {
      System.err.println("ERROR: No puede leer el archivo de configuraci\u00f3n. ");
      throw new ServletException();
    }

    String watch = config.getInitParameter("watch");

    if (watch != null && watch.equalsIgnoreCase("true")) {

          // This branch logs no confirmation message.
          PropertyConfigurator.configureAndWatch(rawPath + propFile);
    } else {
      PropertyConfigurator.configure(rawPath + propFile);
      log = Logger.getLogger(ServletInitLog4J.class);
      log.info("LOG4J inicializado correctamente");
      System.out.println("* LOG4J inicializado correctamente *");
    }

  }

  public void destroy() {
    super.destroy();
  }


}
