package com.norrolor.peephole.brivaro.event;

/**
 * 推送消息刷新
 */
public class PushRefreshEvent {
}
