/*
 * Contract for views whose text is held as a BootstrapText, set either directly or from markdown;
 * every parameter and result is nullable.
 */
package com.cylevel.zenergy.font;

import android.support.annotation.Nullable;

import com.cylevel.zenergy.utils.BootstrapText;

public interface BootstrapTextView {
  @Nullable
  BootstrapText getBootstrapText();

  void setBootstrapText(@Nullable BootstrapText bootstrapText);

  void setMarkdownText(@Nullable String markdownText);
}
