// Replaces the outside servers the app talks to with one local HTTP server: the campus recruitment
// talk listings site (http://xjh.haitou.cc, see ListingsSite) and the four social networks (see
// SnsSite). Point the app at it with the system property xjh.site = getAddress() and
// SnsSite.pointAppAt(getAddress()).
package org.torbebex.xuanjianghui.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A local HTTP server, bound to 127.0.0.1, that serves the talks of a data file as the listings
 * site does. Usage: {@code StubServer s = StubServer.start(0, "stubs/talks.txt");
 * System.setProperty("xjh.site", s.getAddress()); ... s.stop();}
 */
public class StubServer {

	private static final int THREADS = 4;

	private final HttpServer server;
	private final ExecutorService executor;
	private final ListingsSite listingsSite;
	private final SnsSite snsSite;

	private StubServer(HttpServer server, ExecutorService executor, ListingsSite listingsSite, SnsSite snsSite) {
		this.server = server;
		this.executor = executor;
		this.listingsSite = listingsSite;
		this.snsSite = snsSite;
	}

	/**
	 * Reads the talks of dataFile and starts serving them on 127.0.0.1:port (port 0 = any free
	 * port). Day offsets of the data are taken from the start's date.
	 */
	public static StubServer start(int port, String dataFile) throws IOException {
		Clock clock = Clock.systemDefaultZone();
		List<ListingsSite.Talk> talks = ListingsSite.load(Paths.get(dataFile), clock);
		ListingsSite listingsSite = new ListingsSite(talks, clock);

		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final AtomicInteger count = new AtomicInteger();
		ExecutorService executor = Executors.newFixedThreadPool(THREADS, r -> {
			Thread t = new Thread(r, "stub-server-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);

		// The listings site: /wh/... lists and searches, /article/ID.html talk pages; any other
		// path not claimed by a more specific context below answers 404.
		server.createContext("/", listingsSite);
		// The social networks: /sns/<network>/... (the longest matching prefix wins).
		SnsSite snsSite = SnsSite.register(server);

		server.start();
		return new StubServer(server, executor, listingsSite, snsSite);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** e.g. "http://127.0.0.1:43210", without a trailing '/'. */
	public String getAddress() {
		return "http://127.0.0.1:" + getPort();
	}

	/** The talks read from the data file. */
	public List<ListingsSite.Talk> getTalks() {
		return listingsSite.getTalks();
	}

	public SnsSite getSnsSite() {
		return snsSite;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Args: data file, optional port (default 0 = any free port). Runs until the process ends. */
	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("usage: StubServer <data file> [port]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		final StubServer stub = start(port, args[0]);
		Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
		System.out.println(stub.getAddress());
	}
}
