/*
 * Serializable holder for an exam's detail text, a video URL, audio items and pictures. All four
 * are null until set, and the lists are returned as stored.
 */
package exam;

import cn.seltenix.fenrezo.model.AudioItem;
import cn.seltenix.fenrezo.model.MediaMessage;

import java.io.Serializable;
import java.util.List;

public class ExamDetail implements Serializable{
	private String detail;
	private String examVideoUrl;
	private List<AudioItem> audioVoiceBOs;
	private List<MediaMessage> examPic;

	public List<AudioItem> getAudioVoiceBOs() {
		return audioVoiceBOs;
	}

	public String getDetail() {
		return detail;
	}

	public List<MediaMessage> getExamPic() {
		return examPic;
	}

	public String getExamVideoUrl() {
		return examVideoUrl;
	}

	public void setAudioVoiceBOs(List<AudioItem> audioVoiceBOs) {
		this.audioVoiceBOs = audioVoiceBOs;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setExamPic(List<MediaMessage> examPic) {
		this.examPic = examPic;
	}

	public void setExamVideoUrl(String examVideoUrl) {
		this.examVideoUrl = examVideoUrl;
	}

	
}
