/*
 * Opens one TCP connection with Netty on a new thread and times it in milliseconds, from the start
 * of the connect until the channel closes, returning that time as a string through a FutureTask.
 * The inbound handler sends a greeting when the channel becomes active, logs any bytes it
 * receives, and closes the channel once the first read batch completes, which ends the wait in
 * connect. A failure at any step yields "-1".
 */
package com.lantalio.atom.nbmphome;

import com.lantalio.tools.log.QLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class NettyClient {

	private Channel mChannel;
	private long startTimestamp;
	private long endTimestamp;

	/**
	 * The returned task is already running; get() blocks until the channel closes or the
	 * connection fails.
	 */
	public FutureTask<String> connect(final String host, final int port) {
		Callable<String> taskExecutor = new Callable<String>() {
			@Override
			public String call() throws Exception {
				// Each call gets its own event loop group, which is shut down in finally on
				// success or failure.
				EventLoopGroup group = new NioEventLoopGroup();
				try {
					Bootstrap bootstrap = new Bootstrap();
					bootstrap.group(group)
							.channel(NioSocketChannel.class)
							.option(ChannelOption.SO_KEEPALIVE, true)
							.handler(new ChannelInitializer<SocketChannel>() {
								@Override
								protected void initChannel(SocketChannel ch) throws Exception {
									ch.pipeline().addLast(new MyInboundChannelHandler());
								}
							});
					// The time is taken before connect, so the result covers connecting, the
					// exchange and the close; for example, a start at 1000 and a close at 1250
					// returns "250".
					startTimestamp = System.currentTimeMillis();
					ChannelFuture future = bootstrap.connect(host, port).sync();
					mChannel = future.channel();

					// Blocks this worker thread until the handler's close in channelReadComplete,
					// or the peer closing, completes the close future.
					mChannel.closeFuture().sync();
					endTimestamp = System.currentTimeMillis();
					return String.valueOf(endTimestamp - startTimestamp);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				} finally {
					group.shutdownGracefully();
				}

				return "-1";
			}
		};

		FutureTask<String> task = new FutureTask<String>(taskExecutor);
		Thread bootstrapExecutor = new Thread(task);
		bootstrapExecutor.start();

		return task;
	}

	private static class MyInboundChannelHandler extends ChannelInboundHandlerAdapter {
		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			QLog.d("TestNetty", "channelActive");

			//Send Messages
			final String sendMsg = "Are you ok?";
			// The bytes use the platform default charset; the write only queues the buffer, and
			// flush sends it.
			ByteBuf buf = ctx.alloc().buffer(44);
			buf.writeBytes(sendMsg.getBytes());
			ctx.write(buf);
			ctx.flush();
		}

		@Override
		public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
			super.channelRegistered(ctx);
			QLog.d("TestNetty", "channelRegistered");
		}

		@Override
		public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
			super.channelUnregistered(ctx);
			QLog.d("TestNetty", "channelUnregistered");
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);
			QLog.d("TestNetty", "channelInactive");
		}

		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			QLog.d("TestNetty", "channelRead");

			// Let`s have some view on what we get.
			ByteBuf buf = (ByteBuf) msg;
			// Copies all readable bytes and decodes them with the default charset; release is
			// needed because this handler consumes the message and does not pass it down the
			// pipeline.
			byte[] req = new byte[buf.readableBytes()];
			buf.readBytes(req);
			String body = new String(req);
			QLog.d("TestNetty", "Server said:" + body);
			buf.release();
		}

		@Override
		public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
			//Read operation on the channel is complete.
			super.channelReadComplete(ctx);
			QLog.d("TestNetty", "channelReadComplete");
			// Closing after the first completed read ends the session, even if the peer's reply
			// spans several reads.
			ctx.close();
		}

		@Override
		public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
			// event such as IdleStateEvent has been triggered.
			super.userEventTriggered(ctx, evt);
			QLog.d("TestNetty", "userEventTriggered");
		}

		@Override
		public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
			//When the writability of the channel changes.
			super.channelWritabilityChanged(ctx);
			QLog.d("TestNetty", "channelWritabilityChanged");
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			// super forwards the exception to the next handler, and this handler does not close
			// the channel itself.
			super.exceptionCaught(ctx, cause);
			QLog.d("TestNetty", "exceptionCaught");
		}
	}

}
