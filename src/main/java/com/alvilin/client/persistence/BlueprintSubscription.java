package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.BlueprintSubscriptionAutoGen;

/**
 * Persistent object for programmatic processing of BlueprintSubscription.
 */
public class BlueprintSubscription extends BlueprintSubscriptionAutoGen
{
}
