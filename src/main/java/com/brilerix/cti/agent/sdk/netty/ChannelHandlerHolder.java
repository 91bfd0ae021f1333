package com.brilerix.cti.agent.sdk.netty;

import io.netty.channel.ChannelHandler;

/**
 * 处理器提供者
 */
public interface ChannelHandlerHolder {
    /**
     * 获取处理器
     *
     * @return 处理器
     */
    ChannelHandler[] handlers();
}
