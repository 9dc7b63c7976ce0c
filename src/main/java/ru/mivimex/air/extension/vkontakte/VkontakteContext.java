package ru.mivimex.air.extension.vkontakte;

import ru.mivimex.air.extension.ExtensionContext;

/**
 * Context of the "VkontakteSDK" type; it offers only what every context has (pandaGetASBuffer).
 */
public class VkontakteContext extends ExtensionContext {
}
