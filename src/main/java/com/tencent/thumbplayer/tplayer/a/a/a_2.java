package com.tencent.thumbplayer.tplayer.a.a;

import com.tencent.thumbplayer.core.player.TPDynamicStatisticParams;
import com.tencent.thumbplayer.core.player.TPGeneralPlayFlowParams;

import f.m0_2;

/**
 * Both methods are named a and differ only in their parameter list.
 */
public abstract interface a_2
{
  @m0_2
  public abstract TPDynamicStatisticParams a(boolean paramBoolean);
  
  @m0_2
  public abstract TPGeneralPlayFlowParams a();
}
