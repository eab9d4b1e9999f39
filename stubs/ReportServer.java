// Stand-in for the report server: prints each body posted to it on a line and answers 200.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class ReportServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}
}
