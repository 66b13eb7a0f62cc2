package com.belvazo.msdk;

/**
 * 框架入口（sendLog 继承自 BaseBelvaZoCore）
 */
public class BelvaZoCore extends BaseBelvaZoCore {
}
