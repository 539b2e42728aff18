/*
 * Declares three socket command handlers; each takes a request CommandBean and the client socket
 * and returns a reply CommandBean.
 */
package net.jalriro.ixvavex.biz;

import java.net.Socket;

import net.landerix.CommandBean;

public interface INetServerBiz {
	CommandBean doSendFile(CommandBean commandBean, Socket client) throws Exception;

	CommandBean doGetFile(CommandBean commandBean, Socket client) throws Exception;

	CommandBean doCopyAutoRunnerFile(CommandBean commandBean, Socket client) throws Exception;

}
