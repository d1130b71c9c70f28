/*
 * Two overloads named a: one takes a flag and returns dynamic statistic parameters, the other
 * returns general play-flow parameters; neither may return null.
 */
package com.tencent.thumbplayer.tplayer.a.a;

import com.tencent.thumbplayer.core.player.TPDynamicStatisticParams;
import com.tencent.thumbplayer.core.player.TPGeneralPlayFlowParams;

import androidx.annotation.NonNull;

public abstract interface a_2
{
  @NonNull
  public abstract TPDynamicStatisticParams a(boolean paramBoolean);
  
  @NonNull
  public abstract TPGeneralPlayFlowParams a();
}
