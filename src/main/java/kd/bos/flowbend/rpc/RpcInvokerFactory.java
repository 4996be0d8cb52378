/*
 * Hands out invokers, each bound to one module and host.
 */
package kd.bos.flowbend.rpc;

public class RpcInvokerFactory {

	private RpcInvokerFactory(){

	}

	public static RpcInvoker createInvoker(String module, String host){

		// Every call builds a new invoker; none are cached.
		return new RpcInvokerImpl(module, host);

	}
}
