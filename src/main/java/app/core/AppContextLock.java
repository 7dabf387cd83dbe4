package app.core;

/**
 * 设置应用上下文时使用的同步锁。
 */
public class AppContextLock {
}
