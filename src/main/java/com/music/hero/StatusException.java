package com.music.hero;

import com.google.android.gms.common.api.Status;

public final class StatusException extends Exception
{
  protected final Status status;

  /**
   * Wraps a Play services Status so it can be thrown, keeping the Status for callers.
   */
  public StatusException(Status status)
  {
    super(status.藠藠藠);
    this.status = status;
  }
}
