/*
 * Runs face detection on exam video snapshots and raises an event when the number of people in
 * frame changes away from one, then closes it when one person returns. A snapshot goes through
 * onSnapshot, which may mirror it, then detectOnThread, which posts it to a dedicated handler
 * thread. There onDetected scales the bitmap, detects faces, counts them and passes the count to
 * handleFrame. handleFrame keeps ready and lastEventTime between frames, so the order of frames
 * matters; busy drops new frames while one is still in progress. Bitmaps that are not handed to a
 * background task are recycled.
 */
package facedetect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import app.debug.BackgroundExecutor;
import app.cyvofen.ExamSyncManager;
import app.exam.support.BitmapUtils;
import app.exam.support.ExamSnapshot;
import app.log2.ExamBridge;
import app.sdk.AudioConfig;
import app.fenrezo.db.ExamBodyCheckDao;

import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import com.tencent.VideoSnapshotHandle;

import face.check.FaceCheckUploader;
import liveness.LivenessDetector;

public class FaceDetectManager {
   /**
    * Minimum vertical span, from slot 1 to slot 3, that a kind-0 face must have to be counted;
    * smaller kind-0 entries are skipped.
    */
   public static final int MIN_GAP = 20;
   public static final String TAG = "YksPeopleCheckManager";
   /**
    * Set when a frame is posted to the detect thread and cleared in onDetected once counting ends;
    * while it is true, new frames are recycled rather than queued.
    */
   public boolean busy;
   public Handler detectHandler;
   public HandlerThread detectThread;
   /**
    * Latest raw output of detectFaces, six floats per face.
    */
   public float[] faceRects;
   public boolean landscape;
   /**
    * True when a new people-change event may be raised; set false by that event and true again
    * once a frame with exactly one person arrives.
    */
   public boolean ready;
   public boolean running;
   public FenreZoConfig examModel = null;
   public int peopleCount = 0;
   public int prevPeopleCount = 0;
   /**
    * Position, within the segment, of the last raised event; handleFrame subtracts it to get the
    * event's duration.
    */
   public long lastEventTime = 0L;

   public FaceDetectManager(Activity activity, FenreZoConfig config) {
      this.ready = true;
      this.busy = false;
      this.running = false;
      this.landscape = false;
      this.examModel = config;
      if(config != null) {
         this.landscape = config.isLandscape();
      }

      this.faceRects = null;
      // The thread starts here and runs until release quits it.
      HandlerThread thread = new HandlerThread("face-detect");
      this.detectThread = thread;
      thread.start();
      this.detectHandler = new Handler(this.detectThread.getLooper());
   }

   /**
    * Above 60 seconds the value is split into minutes and remainder, so 125 gives "2分5秒" and 120
    * gives "2分"; exactly 60 falls to the else branch and gives "60秒".
    */
   public final String formatTime(long seconds) {
      StringBuilder builder;
      if(seconds > 60L) {
         long minutes = seconds / 60L;
         long rest = seconds % 60L;
         if(rest == 0L) {
            builder = new StringBuilder();
            builder.append(minutes);
            builder.append("分");
            return builder.toString();
         } else {
            builder = new StringBuilder();
            builder.append(minutes);
            builder.append("分");
            builder.append(rest);
            builder.append("秒");
            return builder.toString();
         }
      } else {
         builder = new StringBuilder();
         builder.append(seconds);
         builder.append("秒");
         return builder.toString();
      }
   }

   public final boolean handleFrame(long time, String examId, Bitmap bitmap) {
      boolean handled = false;
      // Frames earlier than 3 are ignored and change no state.
      if(time < 3L) {
         return false;
      } else {
         long position = time;
         // examModel must be non-null here. With a positive segment time the position wraps into
         // the segment, so time 130 with segment 60 gives 10.
         if(this.examModel.getSegmentTime() > 0L) {
            position = time % this.examModel.getSegmentTime();
         }

         int count = this.peopleCount;
         // Exactly one person closes an open event, but only if lastEventTime is above 0. An event
         // at 10 followed by a single person at 25 uploads a duration of 15.
         if(count == 1) {
            if(!this.ready) {
               long last = this.lastEventTime;
               if(last > 0L) {
                  this.ready = true;
                  final long duration = position - last;
                  BackgroundExecutor.execute(() -> FaceDetectManager.this.uploadClip(examId, duration, bitmap));
                  handled = true;
               }
            }

            // ready becomes true even when no event was open or lastEventTime was 0.
            this.ready = true;
         } else {
            // Any other count, including 0, is stored for reportPersonEvent. Only the first such
            // frame after ready raises an event; later ones are ignored until a single person
            // appears again.
            this.prevPeopleCount = count;
            if(this.ready) {
               this.lastEventTime = position;
               this.ready = false;
               final long eventTime = position;
               BackgroundExecutor.execute(() -> FaceDetectManager.this.reportPersonEvent(eventTime, examId, bitmap));
               handled = true;
            } else {
               handled = false;
            }
         }

         // True means the bitmap went to a background task, so the caller must not recycle it.
         return handled;
      }
   }

   /**
    * Kind-0 faces tall enough and faces of any other kind are counted separately. The result is 1
    * if either count is exactly 1, otherwise the larger count: 2 large and 1 other gives 1, 3 and
    * 2 gives 3, and null or empty input gives 0.
    */
   public final int countFaces(float[] rects) {
      if(rects == null) {
         return 0;
      } else {
         int index = 0;
         int largeFaces = 0;

         int otherFaces;
         // each face takes 6 values; slot 5 is the kind, slots 1 and 3 the vertical edges
         for(otherFaces = 0; index < rects.length / 6; ++index) {
            // The loop runs rects.length / 6 times, so a trailing partial group of fewer than six
            // values is ignored.
            if(rects[index * 6 + 5] == 0.0F) {
               float edge = rects[index * 6 + 3];
               if(edge - rects[index * 6 + 1] < MIN_GAP) {
                  continue;
               }

               ++largeFaces;
            } else {
               ++otherFaces;
            }
         }

         if(largeFaces != 1) {
            if(otherFaces == 1) {
               return 1;
            } else {
               return Math.max(largeFaces, otherFaces);
            }
         } else {
            return 1;
         }
      }
   }

   private void onDetected(Bitmap bitmap, long time, String examId) {
      Bitmap scaled = BitmapUtils.scale(bitmap, 1024, 512);
      // busy is cleared on this early return so the next frame can be processed.
      if(scaled == null) {
         this.busy = false;
         this.recycleBitmap(bitmap);
         return;
      }

      // The original is recycled only when scaling produced a new object; otherwise it is the
      // bitmap still in use.
      if(scaled != bitmap) {
         this.recycleBitmap(bitmap);
      }

      bitmap = scaled;

      this.faceRects = LivenessDetector.detectFaces(bitmap);
      this.peopleCount = this.countFaces(this.faceRects);
      this.busy = false;
      // The bitmap is kept only when handleFrame passed it to a background task.
      if(!this.handleFrame(time, examId, bitmap)) {
         this.recycleBitmap(bitmap);
      }
   }

   private void onSnapshot(long time, String examId, Bitmap bitmap) {
      if(bitmap == null) {
         return;
      }

      // When the muted flag is set and the layout is not landscape, the frame is mirrored; a null
      // result drops the frame.
      if(AudioConfig.getInstance().muted && !this.landscape) {
         bitmap = BitmapUtils.mirror(bitmap);
         if(bitmap == null) {
            return;
         }
      }

      this.detectOnThread(bitmap, time, examId);
   }

   /**
    * Null and already-recycled bitmaps are skipped, and any failure from recycle is swallowed.
    */
   public final void recycleBitmap(Bitmap bitmap) {
      if(bitmap != null && !bitmap.isRecycled()) {
         try {
            bitmap.recycle();
         } catch (Throwable ignored) {
            ;
         }
      }

   }

   private void reportPersonEvent(long time, String examId, Bitmap bitmap) {
      StringBuilder builder = new StringBuilder();
      builder.append("第");
      builder.append(formatTime(time));
      String notice = builder.toString();
      // prevPeopleCount is read when the task runs. A value above one adds the number of people
      // who entered; any other value adds the person-left text.
      if(this.prevPeopleCount > 1) {
         notice = notice + this.prevPeopleCount + "人进入";
      } else {
         notice = notice + "人员离开";
      }

      // The notice is shown, the record is stored with time and count, the frame is uploaded with
      // type 2, and logs are synced, in that order.
      ExamBridge.showNotice(notice);
      ExamBodyCheckDao.insertExamRecord(examId, time, this.prevPeopleCount);
      FaceCheckUploader.reportFaceFeed(this.examModel, 2, bitmap);
      ExamSyncManager.syncStuLogsType1();
   }

   /**
    * Closing step: stores the elapsed duration for the exam and uploads the frame with type 1.
    */
   private void uploadClip(String examId, long duration, Bitmap bitmap) {
      ExamBodyCheckDao.updateActionDuration(examId, duration);
      FaceCheckUploader.reportFaceFeed(this.examModel, 1, bitmap);
   }

   public final void detectOnThread(final Bitmap bitmap, final long time, final String examId) {
      if(this.busy) {
         this.recycleBitmap(bitmap);
      } else {
         this.busy = true;
         // busy is set before this check and cleared again when not running, so the frame is
         // dropped without blocking later ones.
         if(!this.running) {
            this.busy = false;
            this.recycleBitmap(bitmap);
         } else if(this.detectHandler == null) {
            this.recycleBitmap(bitmap);
         } else {
            this.detectHandler.post(new Runnable() {
               public void run() {
                  FaceDetectManager.this.onDetected(bitmap, time, examId);
               }
            });
         }
      }

   }

   /**
    * After release, detectOnThread finds a null handler and recycles each incoming frame.
    */
   public void release() {
      if(this.detectThread != null) {
         this.detectThread.quit();
         this.detectThread = null;
      }

      if(this.detectHandler != null) {
         this.detectHandler.removeCallbacks((Runnable)null);
         this.detectHandler = null;
      }

   }

   /**
    * Clears the people counts and event state so the next frame starts a fresh cycle; busy and
    * running are left unchanged.
    */
   public void reset() {
      this.peopleCount = 0;
      this.prevPeopleCount = 0;
      this.ready = true;
      this.lastEventTime = 0L;
   }

   /**
    * A frame is requested only when handle is non-null, running is true and snapshots are not
    * blocked; the callback feeds onSnapshot.
    */
   public void snapshot(VideoSnapshotHandle handle, final long time, final String examId) {
      if(handle != null) {
         if(this.running) {
            if(!ExamSnapshot.isSnapshotBlocked()) {
               handle.snapshot(bitmap -> FaceDetectManager.this.onSnapshot(time, examId, bitmap));
            }
         }
      }
   }
}
