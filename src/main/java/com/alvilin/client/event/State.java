package com.alvilin.client.event;

/**
 * How well a sequenced delta stream keeps up: not known yet, ok, slow (gaps waiting to fill),
 * fallback (missed events are being fetched), broken (a full reset is needed).
 */
public enum State
{
    /**
     * Lowercase constants, so valueOf must be given names such as "ok".
     */
    unknown,
    ok,
    slow,
    fallback,
    broken
}
