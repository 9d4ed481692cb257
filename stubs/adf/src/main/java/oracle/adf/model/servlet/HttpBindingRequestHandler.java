package oracle.adf.model.servlet;

import javax.servlet.ServletContext;

import oracle.adf.model.BindingRequestHandler;

/** Stand-in of ADF: the model's part of each HTTP request. */
public class HttpBindingRequestHandler extends BindingRequestHandler {

  private final ServletContext mServletContext;

  public HttpBindingRequestHandler(ServletContext servletContext) {
    mServletContext = servletContext;
  }
}
