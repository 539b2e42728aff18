/*
 * Overrides XFire's setup to add one service bound to an interface and a single implementation
 * object.
 */
package tc.service;

import javax.servlet.ServletException;

import org.codehaus.xfire.XFire;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;
import org.codehaus.xfire.service.invoker.BeanInvoker;
import org.codehaus.xfire.transport.http.XFireServlet;

import tc.service.impl.TcWebServiceImpl;

/**
 * XFire servlet of the web service: registers TCWebInterface, served by TcWebServiceImpl, as /services/TCWebInterface.
 */
public class TCWebServlet extends XFireServlet {
	private static final long serialVersionUID = 1L;

	@Override
	public XFire createXFire() throws ServletException {
		// The parent call builds XFire with its transports. The service factory needs that
		// transport manager, so this call must come first.
		XFire xfire = super.createXFire();
		Service service = new ObjectServiceFactory(xfire.getTransportManager()).create(TCWebInterface.class);
		// BeanInvoker hands every call to this one TcWebServiceImpl instance, so all requests
		// share it and any state it keeps.
		service.setInvoker(new BeanInvoker(new TcWebServiceImpl()));
		xfire.getServiceRegistry().register(service);
		return xfire;
	}
}
