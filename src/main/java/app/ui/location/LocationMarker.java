package app.ui.location;

/**
 * 标记接口。
 *
 */
public interface LocationMarker {
}
