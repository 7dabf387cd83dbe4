package app.core;

import app.data.StringPair;

import b.f.c.f0.a_2;

import java.util.List;

/**
 * 用于解析字符串键值对列表的类型令牌。
 *
 */
public final class ServerListToken extends a_2<List<StringPair>> {
}
