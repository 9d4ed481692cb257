package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.servlet.HttpBindingRequestHandler;
import oracle.adf.share.ADFContext;
import oracle.adf.share.Environment;
import org.zeroturnaround.javarebel.RequestIntegrationFactory;

/**
 * The start: does the host's part of an ADF application over the web-root folder given as its
 * argument. Each line of standard input is a request for the page definition at that path; the
 * text the page's bindings were built from is printed.
 */
public class Start {

  public static void main(String[] args) throws IOException {
    ServletContext context = WebRootContext.create(new File(args[0]));
    ADFContext.setCurrent(new ADFContext(new Environment(context)));
    final HttpBindingRequestHandler handler = new HttpBindingRequestHandler(context);
    final BindingContext bindingContext = new BindingContext();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
    for (String line; (line = in.readLine()) != null; ) {
      final String path = line.trim();
      RequestIntegrationFactory.getInstance().serve(new Runnable() {
        public void run() {
          try {
            handler.isPageViewable(path);
            DCBindingContainer container = bindingContext.findBindingContainerByPath(path);
            System.out.println(container == null ? "No page definition at " + path : container.getDef().getText());
          } catch (IOException e) {
            System.out.println("Cannot read " + path + ": " + e);
          }
        }
      });
    }
  }
}
