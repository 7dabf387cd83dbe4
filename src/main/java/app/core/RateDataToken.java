package app.core;

import app.data.IpInfo;

import b.f.c.f0.a_2;

import java.util.List;

/**
 * 速率记录列表的类型令牌。
 *
 */
public final class RateDataToken extends a_2<List<IpInfo>> {
}
