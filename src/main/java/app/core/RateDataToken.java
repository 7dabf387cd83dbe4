package app.core;

import app.data.IpInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 速率记录列表的类型令牌。
 *
 */
public final class RateDataToken extends TypeToken<List<IpInfo>> {
}
