package app.core;

import app.data.StringPair;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 用于解析字符串键值对列表的类型令牌。
 *
 */
public final class StringPairListToken extends TypeToken<List<StringPair>> {
}
