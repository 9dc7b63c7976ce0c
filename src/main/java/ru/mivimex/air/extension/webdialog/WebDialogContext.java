package ru.mivimex.air.extension.webdialog;

import ru.mivimex.air.extension.ExtensionContext;

/**
 * Context of the "WebDialog" type; it offers only what every context has (pandaGetASBuffer).
 */
public class WebDialogContext extends ExtensionContext {
}
