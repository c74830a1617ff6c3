package com.norrolor.peephole.brivaro.event.garrotia.push;

/**
 * 在别处重新登录
 */
public class UserElsewhereLoginEvent {
}
