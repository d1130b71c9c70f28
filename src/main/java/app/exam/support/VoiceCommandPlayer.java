/*
 * Downloads voice instruction audio into the audio directory one file at a time, then plays it
 * through SoundPlayer. downloadFrom walks a resource list, and each DownloadCallback resumes it at
 * the next index until PlayCallback.onResult(true) fires past the end. Playback either walks a
 * list in order or fires single items by second. An ordered walk runs either playFromIndex with
 * postPlay, or playAudioAt with PlaybackCompletionListener, and waits a per-item delay on the
 * shared handler. The single items are looked up in cueMap. release sets stopped, which ends
 * download chains, and drops the handler's pending posts.
 */
package app.exam.support;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import app.debug.DebugConfig;
import app.device.DeviceInfo;
import app.check.FileUtils;
import app.http.HttpClientHelper;
import app.media.MediaFileUtils;
import app.util.ListUtils;
import app.util.StringUtils;
import app.exam.preload.FileNameUtils;
import app.fenrezo.db.ErrorLogger;
import app.fenrezo.db.FileDownloadStore;
import app.fenrezo.db.InvigilatorVoiceDao;
import app.fenrezo.db.VoicePlayLogStore;
import audio.AudioPlayer;
import app.callback.CopyErrorListener;
import cn.seltenix.fenrezo.model.AudioItem;
import cn.seltenix.fenrezo.model.DownloadResource;
import cn.seltenix.fenrezo.model.MonitorAudioData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 语音指令播放管理器，负责下载和播放各类语音指令
 *
 */
public class VoiceCommandPlayer {

    /**
     * Taken from the exam in the constructor; release clears and nulls it, so hasRecordAudios then
     * returns false.
     */
    public List<AudioItem> recordAudios;

    public List<DownloadResource> downloadList;

    /**
     * Keys are seconds (playCountDownTime / 1000); playRandomAt removes each entry as it plays, so
     * every cue fires at most once.
     */
    public Map<Long,AudioItem> cueMap = new HashMap<>();

    /**
     * Shared by both playback chains for delayed next-item posts, and created lazily on the main
     * looper when null.
     */
    public Handler handler;
    public FenreZoConfig exam;
    /**
     * Set only by release; downloadFrom and DownloadCallback check it and stop the download chain.
     */
    public boolean stopped = false;

    /**
     * Together with lastPlayName, lets playExamAudio suppress the same dialog name within 30
     * seconds.
     */
    public long lastPlayTime = 0;
    public String lastPlayName = null;

    /**
     * Set true when playAudioAt runs out of entries or playRecordAudios has none; release and
     * downloadReadyList reset it.
     */
    public boolean finished=false;

    public VoiceCommandPlayer() {
    }

    public VoiceCommandPlayer(Handler handler, FenreZoConfig exam, List<DownloadResource> downloadList) {
        this.handler = handler;
        this.exam = exam;
        this.downloadList = downloadList;
        if(exam != null) {
            recordAudios = exam.getRecordAudios();
        }
    }

    /**
     * 获取音频文件的缓存状态
     */
    public static String getCacheState(String url){
        if(url==null) {
            return "";
        }
        List<String> urls = new ArrayList<>();
        // Several urls can be joined by ';'; empty pieces are dropped.
        if(url.contains(";")){
            String[] urlArr = url.split(";");
            if(urlArr==null||urlArr.length==0){
                return "";
            }
            for (String urlStr : urlArr) {
                if(!TextUtils.isEmpty(urlStr)){
                    urls.add(urlStr);
                }
            }
        }else{
            urls.add(url);
        }
        //下载状态：1下载中，2已完成，3失败
        int state = 3;
        // Each url must have a record with state 2 and an existing file; the loop stops at the
        // first that does not. For example, "a.mp3;b.mp3" with b still downloading returns "1".
        // Urls under 5 characters are skipped, and if all are skipped the result stays "3".
        for (String url1 : urls) {
            if(url1==null||url1.length()<5) {
                continue;
            }
            String name = buildFileName(url1);
            String cachePath = MediaFileUtils.getAudioDirectory() + File.separator + name;
            File file = new File(cachePath);
            FileDownloadStore.DownloadRecord mp3Status = FileDownloadStore.findByFileName(name);
            state = 3;
            if (mp3Status != null) {
                state = mp3Status.getState();
            }
            if (state != 2 || !file.exists()) {
                break; //下载不成功或文件不存在，跳出就不再检查后续url了,该返回对应的状态
            }
            state = 2;
        }
        return state + "";
    }

    /**
     * 获取缓存文件
     */
    public static String getCachedPath(String url) {
        // The path comes from the same hashed name used for downloads and is returned only if that
        // file exists; the download record is not consulted.
        if (url == null || url.length() == 0) {
            return null;
        }
        String name= buildFileName(url);
        String cachePath = MediaFileUtils.getAudioDirectory() + File.separator + name;
        if(!FileUtils.fileExists(cachePath)){
            return null;
        }
        return cachePath;
    }

    /**
     * Completion handler for playFromIndex: it logs the cached path as played, then hands the
     * scheduling of the next entry to postPlay.
     */
    private void playAfterLoad(String url, int index,List audios, long interval, Runnable finish, MediaPlayer mp){
            //设置当前语音指令播放完成
            VoicePlayLogStore.savePlayLog(exam, url, index);
            postPlay(index, audios, interval, finish);
    }

    /**
     * 从指定索引开始依次播放审题阶段的语音指令
     * @param index 开始播放的索引
     * @param audios 语音指令集合
     * @param finish 第一条指令播放完成后要执行的回调函数
     */
    public final void  playFromIndex(int index, List<AudioItem> audios, Runnable finish){
        try {
            if(ListUtils.isListEmpty(audios)) {
                if(finish!=null){
                    finish.run();
                }
                return;
            }
            if(index>=audios.size()){
                return;
            }
            String url=null;
            Integer interval = 0;
            // Moves to the first entry at or after index that has a non-empty url and reads that
            // entry's interval; finish runs here only if url ends up null.
            for (int i = index; i < audios.size(); i++) {
                AudioItem audio = audios.get(i);
                url= audio.getUrl();
                if(!TextUtils.isEmpty(url)){
                    interval = audio.getInterval();
                    index=i;
                    break;
                }
            }
            if(index==-1){
                return;
            }
            if(url==null){
                if(finish!=null){
                    finish.run();
                }
                return;
            }

            // A file that is not cached is skipped at once, with no interval, so the chain
            // continues.
            String cachePath = getCachedPath(url);
            if(TextUtils.isEmpty(cachePath)){
                //缓存文件不存在，直接播放下一个音频
                playFromIndex(index + 1, audios, finish);
                return;
            }
            // Null or negative intervals become 0. An interval of 5, for example, makes postPlay
            // wait 5000 ms before the next entry.
            int intervalInt = interval == null || interval<0 ? 0 : interval;
            int finalIndex = index;
            // index is reassigned in the loop, so it is copied into an effectively final local for
            // the lambda.
            SoundPlayer.playMedia(cachePath, mp -> playAfterLoad(cachePath , finalIndex ,audios, intervalInt, finish, mp));

        } catch (Exception e) {
            // Any exception ends this chain: finish still runs, and the index is logged with the
            // message.
            if(finish!=null){
                finish.run();
            }
            logError("审题阶段播放语音考题,index:"+index+"，error："+e.getMessage());
        }
    }

    /**
     * 播放音频指令
     * @param index 当前播放的音频所在的索引
     * @param audios 语音指令集合
     */
    public final void playAudioAt(int index, List<AudioItem> audios, final Runnable finish){
        try {
            if (ListUtils.isListEmpty(audios)) {
                finished=true;
                if (finish != null) {
                    finish.run();
                }
                return;
            }
            // Going past the end marks the walk finished but does not run finish. finish runs only
            // after entry 0, on an empty list, on a null url or on an exception.
            if(index>=audios.size()){
                finished=true;
                return;
            }

            int intervalInt;
            String url = null;
            Integer interval = 0;
            for (int i = index; i < audios.size(); i++) {
                AudioItem audio = audios.get(i);
                url = audio.getUrl();
                interval = audio.getInterval();
                if(!TextUtils.isEmpty(url)){
                    index=i;
                    break;
                }
            }
            if(index==-1){
                return;
            }

            if(url==null) {
                finished=true;
                if (finish != null)
                    finish.run();
                return;
            }

            String cachePath = getCachedPath(url);
            if (TextUtils.isEmpty(cachePath)) {
                //兜底逻辑，异常情况不防止中断流程不执行
                playAudioAt(index + 1,audios,finish);
                return;
            }
            intervalInt = interval == null || interval<0 ? 0 : interval;

            //当前播放指令已经播放，不再重复播放
            if(VoicePlayLogStore.hasPlayed(exam, cachePath)){
                if (index == 0)
                    if (finish != null)
                        finish.run();
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                int currentIndex = index;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playAudioAt(currentIndex + 1, audios, finish);
                    }
                }, intervalInt * 1000L);
                return;
            }

            // Playback continues in PlaybackCompletionListener, which logs the path and posts
            // NextItemRunnable for index + 1.
            SoundPlayer.playMedia(cachePath, new PlaybackCompletionListener(this, cachePath, index, finish, audios, intervalInt));
        } catch (Exception e) {
            if(finish!=null){
                finish.run();
            }
            logError("播放语音指令,index:"+index+"，error："+e.getMessage());
        }
    }

    /**
     * 开始播放音频指令（考生录音除外：调用playAudioAt方法处理）
     */
    public void startExaminationPlayback(){
        // Requires exam to be set; examination audios play from entry 0 with no finish callback.
        List<AudioItem> audios = exam.getExaminationAudios();
        if (ListUtils.isListEmpty(audios)) {
            return;
        }
        playFromIndex(0,audios,null);
    }

    /**
     * release stops pending and future work. Setting stopped ends download chains, and
     * removeCallbacksAndMessages(null) drops every pending next-item post on the handler.
     */
    public void release() {
        if (recordAudios != null) {
            recordAudios.clear();
        }
        recordAudios = null;
        stopped = true;
        finished = false;
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                if(DebugConfig.enabled){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * 重置指令播放时间映射表
     */
    public final void resetTimeMap(FenreZoConfig exam,List<AudioItem> tempAudios) {
        // An empty list sets cueMap to null, which playRandomAt treats like an empty map;
        // otherwise the old map is cleared and replaced.
        if (ListUtils.isListEmpty(tempAudios)) {
            cueMap = null;
            return;
        }
        if (cueMap != null) {
            cueMap.clear();
        }
        cueMap = buildTimeMap(tempAudios , exam);;
    }

    /**
     * Downloads list[index], and through its DownloadCallback each later entry in turn;
     * callback.onResult(true) fires only once index passes the end. Urls under 5 characters, and
     * files whose record is 1 or 2 and that exist, are skipped right away by recursion. Any other
     * record is set to 1 (downloading), or inserted as 1, before the request, so getCacheState
     * reports the file as in progress.
     */
    public final void downloadFrom(final int index, final List<DownloadResource> list, final boolean progress,  PlayCallback callback) {
        if (index >= list.size()) {
            if(callback!=null){
                callback.onResult(true);
            }
            return;
        }
        String url = list.get(index).getUrl();
        if (url == null || url.length() < 5) {
            downloadFrom(index + 1, list, progress, callback);
            return;
        }
        // The stopped check runs after the end and short-url checks, so a stopped player still
        // gets onResult(true) when only short urls remain.
        if(stopped){
            return;
        }
        String name=buildFileName(url);
        String cachePath = MediaFileUtils.getAudioDirectory() + File.separator + name;
        File file = new File(cachePath);
        FileDownloadStore.DownloadRecord mp3Status = FileDownloadStore.findByFileName(name);
        if(mp3Status!=null){
            int state=mp3Status.getState();
            if(state==2||state==1){
                if(file.exists()){
                    downloadFrom(index + 1, list, progress, callback);
                    return;
                }
            }
            FileDownloadStore.updateRecordState(new FileDownloadStore.DownloadRecord(name,1));
        }else{
            mp3Status=new FileDownloadStore.DownloadRecord(name,1);
            FileDownloadStore.insertRecord(mp3Status);
        }
        HttpClientHelper.INSTANCE.downloadFile(url, 0, MediaFileUtils.getAudioDirectory(), name, new DownloadCallback(this,name, index, list, progress, callback, file,url));
    }

    /**
     * Splits a ';'-joined url string into resources and drops pieces shorter than 3 characters, so
     * "x.mp3;;y.mp3" gives two. progressType 1 shows a progress dialog and turns on the retry path
     * in DownloadCallback; otherwise a failure goes straight to onError.
     */
    public void downloadAudio( String url, Integer progressType, String progressTitle, PlayCallback playCallback) {
        if(url==null||url.length()<5){
            if(playCallback!=null){
                playCallback.onResult(false);
            }
            return;
        }
        List<DownloadResource> arr = new ArrayList<>();
        String[] urlArr = url.split(";");
        for (String s : urlArr) {
            if(s!=null&&s.length()<3){
                continue;
            }
            DownloadResource resource = new DownloadResource();
            resource.setUrl(s);
            arr.add(resource);
        }

        if(arr.size()==0){
            if(playCallback!=null){
                playCallback.onResult(false);
            }
            return;
        }
        boolean hasProgress=false;
        if(progressType!=null&&progressType ==1){
            hasProgress=true;
            DialogUtils2.INSTANCE.showProgress(false, progressTitle);
        }
        downloadFrom(0, arr, hasProgress, playCallback);
    }


    /**
     * downloadType 1 takes the exam's ready list, and any other value the list given to the
     * constructor. An empty list reports onResult(false) at once; downloads always run with retry
     * on.
     */
    public final void downloadReadyList(final int downloadType ,final PlayCallback callback){
        finished=false;
        final List<DownloadResource> downloadList;
        if(downloadType==1){
            downloadList = exam.getDownloadReadyResList();
        }else{
            downloadList = this.downloadList;
        }
        if (ListUtils.isListEmpty(downloadList)) {
            if(callback!=null){
                callback.onResult(false);
            }
            return;
        }
        if(downloadType==2){
            logError("下载指令前,数量:"+downloadList.size()+",第一条指令是:"+downloadList.get(0).getUrl());
        }
        downloadFrom(0, downloadList, true,callback);
    }

    /**
     * 构建指令播放时间映射表
     * @param list 指令列表
     * @param exam 考试信息
     * @return 以秒为单位的时间映射表
     */
    public final Map<Long, AudioItem> buildTimeMap(List<AudioItem> list, FenreZoConfig exam) {
        // Keys are whole seconds from playCountDownTime in milliseconds, so 90500 ms maps to 90.
        // Items with no time are skipped, and a later item with the same second replaces an
        // earlier one.
        if (ListUtils.isListEmpty(list) || exam == null) {
            return null;
        }
        long stuExamTime = exam.getStuExamTime();
        Map<Long, AudioItem> map = new HashMap<>();
        for (AudioItem item: list) {
            Long time = item.getPlayCountDownTime();
            if (time == null) {
                continue;
            }
            map.put(time / 1000, item);
        }
        return map;
    }

    /**
     * 下载语音指令
     */
    public void downloadVoice(int downloadType, final CopyErrorListener<Boolean> listener) {
        // The listener gets true after a completed or empty download. After a failure it also gets
        // true, unless the exam finishes on voice errors, in which case it gets false.
        downloadReadyList(downloadType, new PlayCallback() {

            @Override
            public void onResult(boolean scrollToTop) {
                if (scrollToTop) {
                    logInfo("语音指令下载完成,音量:" + DeviceInfo.getVolumePercent());
                }else{
                    if(!UserSession.getInstance().isSlaveRole()) {
                        logInfo("未配置语音指令,开始播放默认语音指令");
                    }
                }
                listener.onResult(true);
            }

            @Override
            public void onError(String url) {
                logWarn("语音指令下载失败");
                if(exam.isVoiceErrorFinish()){
                    listener.onResult(false);
                }else{
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * 是否有录音指令
     */
    public boolean hasRecordAudios() {
        return this.recordAudios != null && recordAudios.size() > 0;
    }

    public void playRecordAudios(final Runnable callback) {
        if(exam == null) {
            return;
        }
        List<AudioItem> tempAudios = exam.getRecordAudios();
        // Record audio type 3 only builds cueMap, for time-driven playback through playRandomAt;
        // other types play the list in order from entry 0.
        if (exam.getRecordAudioType() == 3){
            resetTimeMap(exam, tempAudios);
        } else {
            if(ListUtils.isListEmpty(tempAudios)){
                finished=true;
                return;
            }
            playAudioAt(0,tempAudios,callback);
        }
    }

    /**
     * 播放随机语音指令
     * @param time 考试当前时间
     */
    public void playRandomAt(final long time) {
        String cachePath =null;
        String url=null;
        try {
            if (cueMap == null || cueMap.size() == 0) {
                return;
            }

            // time must be a second value as keyed by buildTimeMap. The entry is removed before
            // its url is checked, so a cue with no cached file is dropped, not retried.
            final AudioItem item = cueMap.get(time);

            if (item == null) {
                return;
            }
            cueMap.remove(time);
            url = item.getUrl();
            if(TextUtils.isEmpty(url)){
                return;
            }
            cachePath = getCachedPath(url);
            if(TextUtils.isEmpty(cachePath)){
                return;
            }
            // The current AudioPlayer playback is paused so the cue can play, and it is not
            // resumed here.
            if (AudioPlayer.isPlaying()) {//当前正在播放指令时先暂停
                AudioPlayer.pause();
            }
            SoundPlayer.playMedia(cachePath, null);
            logError("随机指令播放时间点:"+time+"秒,随机指令内容:"+url);
        } catch (Throwable e) {
            logError("随机指令播放异常:"+time+"秒,url:"+url);
        }
    }

    /**
     * 基于当前索引播放下一条指令
     * @param currentIndex 当前索引
     * @param list 指令列表
     * @param interval 指令间隔（单位：秒）
     * @param finish 完成回调
     */
    public final void postPlay(int currentIndex, final List list, long interval, final Runnable finish) {
        // finish runs as soon as entry 0 ends, before the delay and before the rest of the list
        // plays.
        if (currentIndex == 0) {
            if (finish != null) {
                finish.run();
            }
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        int current = currentIndex;
        Handler handler1 = handler;
        handler1.postDelayed(() -> playNext(current, list, finish), interval * 1000L);
    }

    private void playNext(int currentIndex, List list, Runnable finish) {
        playFromIndex(currentIndex + 1, list, finish);
    }


    /**
     * Plays an invigilator audio unless AudioPlayer is already playing or the file is not cached.
     * If readVoice is false and a name or text exists, a dialog shows it, at most once per 30
     * seconds for the same name: the same name at 10 s and 35 s shows once, at 10 s and 41 s
     * twice. If readVoice is true, the item is marked played (isPlay 1) and saved instead.
     */
    public void playExamAudio(long time, MonitorAudioData data,boolean readVoice, ExamSessionHelper.ExamStatusCallback dialogCallback) {
        String url =data.getUrl();
        String name=data.getName();
        if(TextUtils.isEmpty(name)){
            name=data.getText();
        }
        String userId=data.getId();
        try {
            if (AudioPlayer.isPlaying()) {//当前正在播放指令，考生指令不做处理
                logError("当前有指令正在播放，考生指令不做处理！");
                return;
            }
            String cachePath = getCachedPath(url);
            if (TextUtils.isEmpty(cachePath)) {
                //已灌音，但是没有音频文件，不做处理
                return;
            }

            if(!readVoice){
                if (name != null && name.length() > 0) {
                    long currentTime = System.currentTimeMillis();
                    boolean loop = true;
                    //同一提示30秒内不重复弹出
                    if (lastPlayName != null && lastPlayName.equals(name)) {
                        if (currentTime - lastPlayTime < 30 * 1000L) {
                            loop = false;
                        }
                    }

                    if (loop) {
                        // The time is updated only when the dialog is shown, so the 30 seconds
                        // count from the last shown dialog.
                        lastPlayTime = currentTime;
                        lastPlayName = name;

                        DialogUtils2.INSTANCE.showRogerDialog(name, new Runnable() {
                            @Override
                            public void run() {
                                if (data.getMonitorAudioType() != 4) {
                                    ExamSessionHelper.readUserId(exam, userId);
                                }
                            }
                        });
                    }
                }
            } else {
                data.setIsPlay(1);
                InvigilatorVoiceDao.save(data);
            }
            SoundPlayer.playMedia(cachePath, null);
            logError("考生语音指令播放时间点：" + time + "秒，随机指令内容：" + url);
        } catch (Throwable e) {
            logError("考生语音指令播放异常：" + time + "秒，url：" + url);
        }
    }


    public final void logWarn(String msg) {
        ErrorLogger.warn(msg, exam);
    }

    public final void logInfo(String msg) {
        ErrorLogger.info(msg, exam);
    }

    public final void logError(String msg) {
        ErrorLogger.error(msg, exam);
    }

    public void setExam(FenreZoConfig exam) {
        this.exam = exam;
    }

    /**
     * onResult(true) means the list was downloaded to its end, and false means there was nothing
     * to download; onError receives the url of the file that failed.
     */
    public interface PlayCallback {
        void onResult(boolean scrollToTop);

        void onError(String url);
    }

    /**
     * The MD5 of the url sits between a leading "." and ".mp3".
     */
    public static String buildFileName(String url) {
        // Every cache lookup and download in this class builds names here, so the leading '.' and
        // the '.mp3' suffix must stay in step across them.
        return "." + FileNameUtils.hashName(url, "") + ".mp3";
    }

}
