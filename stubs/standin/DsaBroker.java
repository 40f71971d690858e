// Stand-in for a DSA broker (no registry serves one); see the class comment.
package standin;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.CharsetUtil;

import org.dsa.iot.dslink.util.json.JsonArray;
import org.dsa.iot.dslink.util.json.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for a DSA broker, which no registry serves. It listens on loopback, answers a link's
 * handshake (POST /conn) with a WebSocket address and no key, so the link authenticates as "_",
 * accepts the WebSocket, sends it requests (one JSON request object per line on standard input,
 * e.g. {"rid":1,"method":"list","path":"/"}), acknowledges every link message that carries
 * "msg", and prints every message the link sends.
 *
 * Usage: DsaBroker PORT
 */
public class DsaBroker
{
	/** Every message received from the link, as JSON text. */
	public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	private final List<String> pending = new CopyOnWriteArrayList<String>();
	private final AtomicInteger msgId = new AtomicInteger(1);
	private final EventLoopGroup group = new NioEventLoopGroup(1);
	private volatile Channel link;
	private volatile boolean echo;

	public static void main(String[] args) throws Exception
	{
		DsaBroker broker = new DsaBroker();
		broker.echo = true;
		broker.start(Integer.parseInt(args[0]));
		System.out.println("broker listening on 127.0.0.1:" + args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, CharsetUtil.UTF_8));
		String line;
		while ((line = in.readLine()) != null)
		{
			if (!line.trim().isEmpty())
			{
				broker.request(line.trim());
			}
		}
	}

	public void start(int port) throws InterruptedException
	{
		new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
			.childHandler(new ChannelInitializer<SocketChannel>()
			{
				@Override
				protected void initChannel(SocketChannel ch)
				{
					ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 20), new Handler());
				}
			})
			.bind(new InetSocketAddress("127.0.0.1", port)).sync();
	}

	public void stop()
	{
		group.shutdownGracefully();
	}

	/** Sends one request object to the link, or keeps it until the link connects. */
	public synchronized void request(String requestJson)
	{
		if (link == null)
		{
			pending.add(requestJson);
			return;
		}
		JsonObject message = new JsonObject();
		message.put("msg", msgId.getAndIncrement());
		message.put("requests", new JsonArray().add(new JsonObject(requestJson)));
		send(message);
	}

	private void send(JsonObject message)
	{
		link.writeAndFlush(new TextWebSocketFrame(new String(message.encode(), CharsetUtil.UTF_8)));
	}

	private synchronized void connected(Channel channel, String path)
	{
		link = channel;
		System.out.println("link connected: " + path);
		for (String request : pending)
		{
			request(request);
		}
		pending.clear();
	}

	private class Handler extends SimpleChannelInboundHandler<Object>
	{
		private WebSocketServerHandshaker handshaker;

		@Override
		protected void channelRead0(ChannelHandlerContext ctx, Object msg)
		{
			if (msg instanceof FullHttpRequest)
			{
				http(ctx, (FullHttpRequest) msg);
			}
			else if (msg instanceof CloseWebSocketFrame)
			{
				handshaker.close(ctx.channel(), ((CloseWebSocketFrame) msg).retain());
			}
			else if (msg instanceof PingWebSocketFrame)
			{
				ctx.writeAndFlush(new PongWebSocketFrame(((PingWebSocketFrame) msg).content().retain()));
			}
			else if (msg instanceof TextWebSocketFrame || msg instanceof BinaryWebSocketFrame)
			{
				String text = ((WebSocketFrame) msg).content().toString(CharsetUtil.UTF_8);
				JsonObject message = new JsonObject(text);
				if (message.get("msg") != null)
				{
					JsonObject ack = new JsonObject();
					ack.put("ack", message.get("msg"));
					send(ack);
				}
				if (message.get("responses") != null || message.get("requests") != null)
				{
					received.add(text);
					if (echo)
					{
						System.out.println("<- " + text);
					}
				}
			}
		}

		private void http(ChannelHandlerContext ctx, FullHttpRequest request)
		{
			QueryStringDecoder query = new QueryStringDecoder(request.uri());
			if (request.method().equals(HttpMethod.POST) && query.path().equals("/conn"))
			{
				String dsId = query.parameters().get("dsId").get(0);
				String name = dsId.length() > 44 ? dsId.substring(0, dsId.length() - 44) : dsId;
				if (name.endsWith("-"))
				{
					name = name.substring(0, name.length() - 1);
				}
				JsonObject body = new JsonObject();
				body.put("wsUri", "/ws");
				body.put("path", "/downstream/" + name);
				body.put("format", "json");
				FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
						Unpooled.wrappedBuffer(body.encode()));
				response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json");
				response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
				ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
				return;
			}
			if (query.path().equals("/ws"))
			{
				WebSocketServerHandshakerFactory factory = new WebSocketServerHandshakerFactory("ws://127.0.0.1/ws", null, true, 1 << 24);
				handshaker = factory.newHandshaker(request);
				handshaker.handshake(ctx.channel(), request);
				// This accepts any WebSocket upgrade on /ws and never checks an auth parameter,
				// unlike a DSA broker, which compares the link's auth hash against the salt it
				// sent in the /conn reply before accepting the link.
				connected(ctx.channel(), query.parameters().get("dsId").get(0));
				return;
			}
			ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND))
					.addListener(ChannelFutureListener.CLOSE);
		}
	}
}
