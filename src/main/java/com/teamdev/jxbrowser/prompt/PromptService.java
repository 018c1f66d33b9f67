package com.teamdev.jxbrowser.prompt;

/**
 * Shows the dialogs that a page asks for.
 */
public interface PromptService {

  void alertRequested(DialogParams params);

  CloseStatus confirmationRequested(DialogParams params);

  CloseStatus scriptErrorRequested(ScriptErrorParams params);
}
