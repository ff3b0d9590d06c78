/*
 * Shows a centred circular spinner above a grey status line that reports a simulated percentage.
 * Making the panel visible resets progress and starts a 100 ms tick on the main-thread handler.
 * Each tick moves progress part of the way toward a ceiling of 950 tenths of a percent, so the
 * label slows down and stops at 95%. Hiding or detaching the panel removes the pending tick.
 */
package com.cv.media.remote;

import androidx.appcompat.content.res.AppCompatResources;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valor.mfc.droid.tvapp.generic.listas.R;

public final class LoadingPanel extends LinearLayout implements Runnable
{
   private final ProgressBar spinner;
   private final TextView status;
   private final Handler handler;
   private int progress;

   public LoadingPanel(Context context)
   {
      super(context);

      setOrientation(VERTICAL);
      setGravity(Gravity.CENTER_HORIZONTAL);

      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      float scale = metrics.density;
      int screenWidth = metrics.widthPixels;

      spinner = new ProgressBar(context);
      spinner.setIndeterminate(true);
      spinner.setIndeterminateDrawable(AppCompatResources.getDrawable(context, R.drawable.c_ui_progress_loading_circle_draw));
      // The spinner is 46 density-independent pixels square, converted to physical pixels with the
      // display density.
      int size = (int)(46f * scale);
      addView(spinner, new LinearLayout.LayoutParams(size, size));

      status = new TextView(context);
      status.setTextColor(0xFFBDBDBD);
      status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
      LayoutParams text = new LayoutParams(
              LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT);
      text.topMargin = (int)(28f * scale);
      addView(status, text);

      handler = new Handler(Looper.getMainLooper());
      progress = 0;
      update();
   }

   private void update()
   {
      TextView current = status;
      // Progress is kept in tenths of a percent, so 950 displays as 95%.
      if (current != null) current.setText((progress / 10) + "% \u00b7 Aguarde um instante");
   }

   @Override
   protected void onDetachedFromWindow()
   {
      super.onDetachedFromWindow();
      Handler current = handler;
      if (current != null) current.removeCallbacks(this);
   }

   @Override
   public void run()
   {
      // Each tick closes 1/25 of the remaining gap: from 0 the step is 38 (3%), and from 900 it is
      // 2. The minimum of 1 lets progress reach exactly 950, where the cap holds it.
      int step = (950 - progress) / 25;
      if (step < 1) step = 1;
      progress += step;
      if (progress > 950) progress = 950;

      update();
      Handler current = handler;
      // Reposting here keeps the tick running until visibility changes or the view is detached.
      if (current != null) current.postDelayed(this, 100L);
   }

   @Override
   public void setVisibility(int visibility)
   {
      super.setVisibility(visibility);
      Handler current = handler;
      // The handler is unassigned until the constructor sets it, so any call made earlier does
      // nothing beyond the superclass.
      if (current == null) return;

      // Removing before reposting stops repeated VISIBLE calls from stacking several ticks.
      current.removeCallbacks(this);
      if (visibility == VISIBLE)
      {
         progress = 0;
         update();
         current.postDelayed(this, 100L);
      }
   }
}
