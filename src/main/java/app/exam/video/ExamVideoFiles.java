/*
 * Names, finds, deletes and probes exam video files kept in the app's video directory, and stores
 * their metadata through FenreZoDao2. Every base name comes from buildVideoFileName. The sub,
 * pre-record and show-paper variants are derived from the last name stored for an id and video
 * code by raising the number after "_sub", "_pre" or "_showPaper", and allocateFileName picks the
 * first free index when nothing is stored. The slave role from UserSession changes the name
 * prefix, the default shot limit and how the last name is parsed. Several generators delete any
 * file already at the chosen name, so callers get an empty path to record into; loadVideoFiles
 * reads metadata with TXVideoInfoReader, and checkVideoPlayable inspects tracks with
 * MediaMetadataRetriever.
 */
package app.exam.video;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import cn.seltenix.baselibrary.dialog.DialogUtils2;
import cn.seltenix.baselibrary.model.UserSession;
import cn.seltenix.fenrezo.model.ExamVideoRecord2;
import cn.seltenix.fenrezo.model.exam.FenreZoConfig;

import com.tencent.ugc.TXVideoEditConstants.TXVideoInfo;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.check.FileUtils;
import app.debug.DebugConfig;
import app.device.DeviceInfo;
import app.exam.support.ExamFileUtils;
import app.log2.ExamBridge;
import app.media.MediaFileUtils;
import app.memory.StorageUtils;
import app.util.AppContextHelper;
import app.util.JsonUtilsKt;
import app.util.ListUtils;
import app.fenrezo.db.FenreZoDao2;
import app.fenrezo.db.FenreZoDao4;

/**
 * 考试相关 - 文件与数据库工具
 */
public class ExamVideoFiles {

	/**
	 * Every name built here starts with this prefix followed by the user id, which is how
	 * deleteVideoFile tells managed recordings apart from other paths.
	 */
	public static final String videoFilePrefix = ".vid_u";
	/**
	 * The name parsers step over this marker and preSuffix with a hard-coded offset of 4 (for
	 * example subIndex + 4), so both must stay four characters long.
	 */
	public static final String subSuffix = "_sub";
	public static final String preSuffix = "_pre";
	/**
	 * nextShowPaperName steps over this marker with a fixed offset of 10, its length.
	 */
	public static final String showPaperMarker = "_showPaper";
	/**
	 * buildVideoFileName appends the same text as a literal for the slave role, so the two must
	 * change together.
	 */
	public static final String slaveSuffix = "_bj";
	public static final String mp4Extension = ".mp4";
	/**
	 * Alias of subSuffix; both names yield the same string.
	 */
	public static final String subMarker = subSuffix;

    /**
     * 删除录制产生的文件
     * @param videoCode 视频编码
     */
    public static void deleteCachedFiles(String id, String videoCode) {
        // An empty or null id returns before the database is touched, so nothing is deleted.
        if (id == null || id.length() == 0) {
            return;
        }
		// Each record's string value is taken as a bare file name inside the video directory;
		// files that are not there are skipped.
		List<ExamVideoRecord2> dbRecords = FenreZoDao2.queryFileList(id, videoCode);
		if (dbRecords != null && dbRecords.size() > 0) {
			String videoDir = MediaFileUtils.getVideoDirectory();
			for (int i = 0; i < dbRecords.size(); i++) {
				ExamVideoRecord2 fenreZo = dbRecords.get(i);
				String fileName = fenreZo.getStringValue();
				File newfile = new File(videoDir + File.separator + fileName);
				if (newfile.exists()) {
					newfile.delete();
				}
			}
		}
        // Rows for the id and code are removed even when no file was found, so the database no
        // longer points at them.
        FenreZoDao2.deleteByIdAndCode(id, videoCode);
    }

    /**
     * Returns the index-0 name from buildVideoFileName and deletes any file already at that name,
     * so a recording can start on an empty path; unlike allocateFileName it does not consult the
     * database.
     */
    public static String prepareFreshFileName(String id) {
        String videoDir = MediaFileUtils.getVideoDirectory();
        String defaultFileName = ExamVideoFiles.buildVideoFileName(id, 0, null);
		File newfile = new File(videoDir + File.separator + defaultFileName);
		if (newfile.exists()) {
			newfile.delete();
		}
        return defaultFileName;
    }

    /**
     * Shortcut for nextPreFileName with the .mp4 extension.
     */
    public static String nextPreMp4Name(FenreZoConfig fenreZoData) {
		return nextPreFileName(fenreZoData, mp4Extension);
	}
    /**
     * Derives the next "_preN" name: the sub-name nextSubFileName gives in pre-record mode is the
     * base, then the last matching pre-record name is looked up; with one its number is raised by
     * 1, without one the series starts at 1. Returns null whenever a name cannot be parsed.
     */
    public static String nextPreFileName(FenreZoConfig fenreZoData, String fileExt) {
        String id = fenreZoData.getId();
        String fileName = nextSubFileName(fenreZoData, true, fileExt);
        if (org.apache.commons.lang3.StringUtils.isBlank(fileName)) {
            return null;
        }
		String lastFileName = FenreZoDao2.findLastSubFileName(id, fenreZoData.getVideoCode(), fileName);
        if (lastFileName != null && lastFileName.length() != 0) {
			String preToken = preSuffix;
			int startIndex = lastFileName.indexOf(preToken);
			int endIndex = lastFileName.indexOf(fileExt);
			if (startIndex == -1 || endIndex == -1) {
				return null;
			}
			// Offset 4 skips "_pre" and the number runs to the first occurrence of the extension.
			// Example: ".vid_u42_obj7_i0_pre2.mp4" gives "2", and "…_pre2_x.mp4" is cut at the
			// underscore to "2".
			String numStr = lastFileName.substring(startIndex + 4, endIndex);
			int underLine = numStr.indexOf("_");
			if (underLine > 0) {
				numStr = numStr.substring(0, underLine);
			}
            try {
				int lastNum = Integer.parseInt(numStr);
				if (lastNum < 0) {
					return null;
				}
				int current = lastNum + 1;
				String videoDir = MediaFileUtils.getVideoDirectory();
				// The base drops the extension, then everything from "_sub", then everything from
				// "_pre"; so ".vid_u42_obj7_i0_sub2.mp4" becomes ".vid_u42_obj7_i0" and, with last
				// number 2, the result is ".vid_u42_obj7_i0_pre3.mp4".
				String baseName = fileName.substring(0, fileName.length() - fileExt.length());
				String subToken = subSuffix;
				int subIndex = baseName.indexOf(subToken);
				if (subIndex > 0) {
					baseName = baseName.substring(0, subIndex);
				}
				int preIndex = baseName.indexOf(preToken);
				if (preIndex > 0) {
					baseName = baseName.substring(0, preIndex);
				}
				String preFileName = baseName + preToken + current + fileExt;
				File newfile = new File(videoDir + File.separator + preFileName);
				// A stale file with the chosen name is deleted so the new recording does not mix
				// with it.
				if (newfile.exists()) {
					newfile.delete();
				}
				return preFileName;
            } catch (Throwable e) {
                return null;
            }
        } else {
            if (org.apache.commons.lang3.StringUtils.isBlank(fileName)) {
                return null;
            }
			// With no earlier pre-record the series starts at 1: ".vid_u42_obj7_i0_sub2.mp4"
			// becomes ".vid_u42_obj7_i0_pre1.mp4"; this branch deletes no file, and a name not
			// ending in fileExt gives null.
			if (fileName.endsWith(fileExt)) {
				String subToken = subSuffix;
				String baseName = fileName.substring(0, fileName.length() - fileExt.length());
				int subIndex = baseName.indexOf(subToken);
				if (subIndex > 0) {
					baseName = baseName.substring(0, subIndex);
				}
				fileName = baseName + preSuffix + 1 + fileExt;
                return fileName;
            }
            return null;
        }
    }

    /**
     * Inserts "_showPaper" before the extension of the given name, e.g. "dir/x.mp4" to
     * "dir/x_showPaper.mp4", always ending in .mp4. An empty name, a name with no dot, or one
     * whose only dot is the first character falls back to nextShowPaperName.
     */
    public static String buildShowPaperName(FenreZoConfig fenreZoData, String fileName) {		
        String id = fenreZoData.getId();
        String videoCode = fenreZoData.getVideoCode();
        if (fileName == null || fileName.length() == 0) {
            return nextShowPaperName(id, videoCode);
        }
        int index = fileName.lastIndexOf(".");
        if (index < 1) {
            return nextShowPaperName(id, videoCode);
        }
		return fileName.substring(0, index) + showPaperMarker + ".mp4";
    }

    /**
     * Builds the next show-paper name from the last entry of the stored names for the id and code;
     * returns null when there are none.
     */
    public static String nextShowPaperName(String id, String videoCode) {
       
		List<String> fileNames = FenreZoDao2.queryFileNames(id, videoCode, true);
        if (ListUtils.isListEmpty(fileNames)) {
            return null;
        }
        String lastFileName = fileNames.get(fileNames.size() - 1);
		int index = lastFileName.indexOf(showPaperMarker);
		if (index != -1) {
			String prefix = lastFileName.substring(0, index);
			// 10 为 "_showPaper" 的长度，其后为序号
			int dotPos = lastFileName.indexOf(".", index + 10);
			int numStartIndex = index + 10;
			// When no dot follows the marker, numStr keeps the whole name, parsing fails and num
			// becomes 0.
			String numStr = lastFileName;
			if (dotPos != -1) {
				numStr = lastFileName.substring(numStartIndex, dotPos);
			}
			// An empty or unparsable number counts as 0, so "…_showPaper.mp4" becomes
			// "…_showPaper1.mp4", while "…_showPaper2.mp4" becomes "…_showPaper3.mp4".
			int num = 0;
			if (numStr != null && numStr.length() > 0) {
				try {
					num = Integer.parseInt(numStr);
				} catch (Exception e) {
					num = 0;
				}
			}
			num++;
			return prefix + showPaperMarker + num + mp4Extension;
		}
		// Without the marker, the dot search starts at index 2 so the leading dot of the prefix is
		// skipped: ".vid_u42_obj7_i0.mp4" becomes ".vid_u42_obj7_i0_showPaper.mp4". No later dot
		// gives null.
		int dotPos = lastFileName.indexOf(".", 2);
		if (dotPos < 1) {
			return null;
		}
		return lastFileName.substring(0, dotPos) + showPaperMarker + mp4Extension;
    }

    /**
     * Shortcut for a normal, not pre-record, .mp4 sub-name.
     */
    public static String nextSubVideoName(FenreZoConfig fenreZoData) {   
		return nextSubFileName(fenreZoData, false, mp4Extension);
    }
	/**
	 * Derives the next "_subN" name from the stored names for the id and video code, or allocates
	 * a fresh base name when none exist; the slave role and other roles read the last name in
	 * different ways.
	 */
	public static String nextSubFileName(FenreZoConfig fenreZoData, boolean isPreRecord, String fileExt) {
        String id = fenreZoData.getId();
        Integer limitCount = fenreZoData.getShootLimitNum();
        // A missing or non-positive shoot limit becomes 99 for the slave role and 3 otherwise; it
        // only bounds allocateFileName.
        if (limitCount == null || limitCount.intValue() < 1) {
			limitCount = UserSession.getInstance().isSlaveRole() ? 99 : 3;
        }
        if (UserSession.getInstance().isSlaveRole()) {
            List<String> fileNames = FenreZoDao2.queryFileNames(id, fenreZoData.getVideoCode(), true);
            if (fileNames == null || fileNames.size() == 0) {
				return allocateFileName(id, limitCount, fileExt);
            }
            String lastFileName = fileNames.get(fileNames.size() - 1);
			// For the slave role the last stored name is incremented in place and keeps its own
			// extension rather than fileExt: "…_sub3.mp4" becomes "…_sub4.mp4".
			int subIndex = lastFileName.indexOf(subSuffix);
			if (subIndex > 0) {
				int extIndex = lastFileName.indexOf(".", subIndex);
				String numStr = lastFileName.substring(subIndex + 4, extIndex);
                try {
					// The number is parsed as a double and truncated to an int.
					int num = (int) Double.parseDouble(numStr);
					num++;
					String baseName = lastFileName.substring(0, subIndex + 4);
					return baseName + num + lastFileName.substring(extIndex);
                } catch (Throwable e) {
					if (DebugConfig.enabled) {
						DialogUtils2.INSTANCE.showSimpleDialog("创建文件异常:" + e.getMessage());
					}
                    return null;
                }
            } else {
				// Without a sub marker, "_sub1" is inserted before the first dot after index 2:
				// ".vid_u42_obj7_bj_i0.mp4" becomes ".vid_u42_obj7_bj_i0_sub1.mp4".
				int dotIndex = lastFileName.indexOf(".", 2);
				String subName = lastFileName.substring(0, dotIndex) + subSuffix + "1" + lastFileName.substring(dotIndex);
                return subName;
            }
        } else {
            List<String> fileNames = FenreZoDao2.queryFileNames(id, fenreZoData.getVideoCode(), true);
            if (ListUtils.isListEmpty(fileNames)) {
				return allocateFileName(id, limitCount, fileExt);
            }
            String lastFileName = null;
            // Scans backward for the newest usable name. A name with "_showPaper" after position 0
            // is used only if it also contains "_sub", cut at the marker and given fileExt;
            // otherwise it is skipped. The first name without the marker ends the scan.
            for (int i = fileNames.size() - 1; i >= 0; i--) {
                lastFileName = fileNames.get(i);
				int index = lastFileName.indexOf(showPaperMarker);
				if (index > 0) {
					if (lastFileName.contains(subSuffix)) {
							lastFileName = lastFileName.substring(0, index);
							lastFileName = lastFileName + fileExt;	
						break;
					}
					lastFileName = null;
				} else {
					break;
				}
            }
            // If every name was a skipped show-paper name, the last one is used as it stands.
            if (lastFileName == null) {
                lastFileName = fileNames.get(fileNames.size() - 1);
            }
            // Outside pre-record mode a "_pre" name maps back to its base: "…_i0_pre2.mp4" gives
            // "…_i0.mp4", so a normal recording after pre-records reuses the base name.
            if (!isPreRecord) {
				int preIndex = lastFileName.indexOf(preSuffix);
				if (preIndex > 0) {
					String preName = lastFileName.substring(0, preIndex);
					return preName + fileExt;
				}
            }
			// Example: a list ending with "…_i0_sub1_showPaper.mp4" resolves to "…_i0_sub1.mp4"
			// above and yields "…_i0_sub2" plus fileExt here.
			int subIndex = lastFileName.indexOf(subSuffix);
			if (subIndex > 0) {
				int extIndex = lastFileName.indexOf(".", subIndex);
                try {
					String numStr = lastFileName.substring(subIndex + 4, extIndex);
					double val = Double.parseDouble(numStr);
					int num = Double.valueOf(val).intValue();
					num++;
					String baseName = lastFileName.substring(0, subIndex + 4);
					return baseName + num + fileExt;
                } catch (Throwable e) {
					if (DebugConfig.enabled) {
						DialogUtils2.INSTANCE.showSimpleDialog("创建文件异常:" + e.getMessage());
					}
                    return null;
                }
            } else {
	
				// With no sub marker, the extension and any "_showPaper" tail are dropped, and
				// "_sub1" plus fileExt is appended.
				String baseName = lastFileName.substring(0, lastFileName.lastIndexOf("."));
				int showIndex = baseName.indexOf(showPaperMarker);
				if (showIndex > 0) {
					baseName = baseName.substring(0, showIndex);
				}
				String subName = baseName + subSuffix + "1" + fileExt;
                return subName;
            }
        }
    }



    /**
     * Loads every stored record for the id, checks each one's file and returns the records to
     * show; null when the id is empty, nothing is stored or playType is below 1. Records are
     * changed in place and some are written back.
     */
    public static List<ExamVideoRecord2> loadVideoFiles(String id, int playType) {
        if (id == null || id.length() == 0) {
            return null;
        }
        boolean isSlave = UserSession.getInstance().isSlaveRole();
		List<ExamVideoRecord2> dbRecords = FenreZoDao2.queryAllByIdStr(id);
        if (dbRecords == null || dbRecords.size() == 0) {
            return null;
        }
		if (playType < 1) {
			return null;
		}
		List<ExamVideoRecord2> records = new ArrayList<>();
		for (int i = 0; i < dbRecords.size(); i++) {
			ExamVideoRecord2 record = dbRecords.get(i);
			if (record == null) {
				continue;
			}
			// For the slave role every returned record gets play state 1.
			if (isSlave) {
				record.setPlayState(1);
			}

			// The stored file name is used as a path as it stands, so a relative name resolves
			// against the process working directory.
			File file = new File(record.getVideoFileName());
			if (file.exists()) {				
				record.setAttachUrl("1");
				record.setVideoFileName(file.getAbsolutePath());
				// When the record's long value is below 1, the file is probed with retries and, on
				// a positive duration, playType 1, the duration in seconds (milliseconds / 1000)
				// and the file size as record id are set and saved through updateUploadInfo. Probe
				// failures are ignored.
				if (record.getLongValue() < 1) {
					try {
						TXVideoInfo videoInfo = getVideoInfoWithRetry(file);
						if (videoInfo != null && videoInfo.duration > 0) {
							record.setPlayType(1);
							if (videoInfo.duration > 0) {
								record.setDuration(videoInfo.duration / 1000);
							} else {
								record.setDuration(videoInfo.duration);
							}
							record.setRecordId(videoInfo.fileSize);
							FenreZoDao2.updateUploadInfo(record);
						}
					} catch (Throwable e) {

					}

				}
			} else if (record.getLongValue() != -1) {
				// A record whose file is missing is dropped unless its long value is exactly -1;
				// such records are kept with attach url "0".
				continue;
			} else {
				record.setAttachUrl("0");
			}

			// A blank paper label is filled with the file's last-modified time in milliseconds,
			// which java.io.File reports as 0 for a missing file.
			if (record.getPaperLabel() == null || record.getPaperLabel().length() == 0) {

				record.setPaperLabelAndNo(file.lastModified() + "");
			}

			// A null integer value sets playType 2, raised to 1 if a single probe without retries
			// finds a positive duration.
			if (record.getIntegerValue() == null) {
				record.setPlayType(2);
  
				try {
					TXVideoInfo info = TXVideoInfoReader.getInstance(AppContextHelper.INSTANCE.getActivityContext()).getVideoFileInfo(file.getAbsolutePath());
					if (info != null && info.duration > 0) {
						record.setPlayType(1);
					}
				} catch (Throwable e) {

				}

			}
			records.add(record);

		}
		return records;
    }

	/**
	 * Gives "[]" for a null or empty result; otherwise whatever toJsonOrNull returns is passed
	 * back as is.
	 */
	public static String loadVideoFilesJson(String id, int playType) {
		List<ExamVideoRecord2> records = loadVideoFiles(id, playType);
		if (records == null || records.size() == 0) {
			return "[]";
		}
		String json = JsonUtilsKt.INSTANCE.toJsonOrNull(records);
		return json;
	}

	/**
	 * Makes up to four reads (i from 0 to 3), sleeping 300 ms after each one without a positive
	 * duration, so a failing file blocks the calling thread for at least 1.2 s. Returns the last
	 * read, which may be null or have zero duration.
	 */
	public static TXVideoInfo getVideoInfoWithRetry(File file) {
		TXVideoInfo videoInfo = null;
		for (int i = 0; i <= 3; i++) {
			if (file != null && file.exists()) {
				videoInfo = readVideoInfo(file, i);
			}
			if (videoInfo != null && videoInfo.duration > 0) {
				return videoInfo;
			}
			try {
				Thread.sleep(300);
			} catch (Exception e) {
			}
		}
		return videoInfo;
	}

	/**
	 * Null when the file is absent; otherwise the TXVideoInfoReader result for the absolute path.
	 */
	public static TXVideoInfo readVideoInfo(File file, int attempt) {
		if (file == null || !file.exists()) {
			return null;
		}
		return TXVideoInfoReader.getInstance(AppContextHelper.INSTANCE.getActivityContext()).getVideoFileInfo(file.getAbsolutePath());
	}


	/**
	 * Example: user "42", id "7", index 0 gives ".vid_u42_obj7_i0.mp4", or
	 * ".vid_u42_obj7_bj_i0.mp4" for the slave role. A missing user id becomes "0", and an
	 * extension shorter than two characters becomes ".mp4".
	 */
	public static String buildVideoFileName(String id, int index, String ext) {
		String userId = UserSession.getInstance().getUserId();
		if (userId == null || userId.length() < 1) {
			userId = "0";
		}
		if (ext == null || ext.length() < 2) {
			ext = mp4Extension;
		}
		String prefix = videoFilePrefix + userId + "_obj" + id;
		if (UserSession.getInstance().isSlaveRole()) {
			prefix += "_bj";
		}
		prefix += "_i";
		return prefix + index + ext;
	}

    /**
     * Returns the long value of the record found for the path, or 0 when no record is found.
     */
    public static long getVideoDuration(String filepath) {
		ExamVideoRecord2 video = FenreZoDao2.findByFilepath(filepath);
		if (video == null) {
			return 0;
		}
		return video.getLongValue();
    }

	/**
	 * Returns the first name with index 0 to max-1 that is not among the names stored with flag 1,
	 * deleting any leftover file with that name. Example: max 3 with "_i0" and "_i1" stored gives
	 * the "_i2" name; null when all are taken or max is 0 or less.
	 */
	public static String allocateFileName(String id, int max, String ext) {

		List<String> fileNames = FenreZoDao2.queryFileNamesByFlag(id, 1);
		String videoDir = MediaFileUtils.getVideoDirectory();
		for (int i = 0; i < max; i++) {

			String fileName = buildVideoFileName(id, i, ext);
			boolean contained = false;
			if (fileNames != null && fileNames.size() > 0) {
				for (String file : fileNames) {
					if (fileName.equals(file)) {
						contained = true;
						break;
					}
				}
			}
			if (contained) {
				continue;
			}
			File newfile = new File(videoDir + File.separator + fileName);
			if (newfile.exists()) {
				newfile.delete();
			}
			return fileName;
		}
		return null;
	}
    /**
     * Tries two ways in order: with a non-blank video code and stored records, all files and rows
     * for the id and code are removed and true is returned; otherwise the single file path is
     * handled.
     */
    public static boolean deleteVideoFile(String id, String videoCode, String filePath) {
        if (org.apache.commons.lang3.StringUtils.isBlank(videoCode)) {
        } else {
			List<ExamVideoRecord2> dbRecords = FenreZoDao2.queryFileList(id, videoCode);
			if (dbRecords == null || dbRecords.size() <= 0) {
            } else {
				String videoDir = MediaFileUtils.getVideoDirectory();
				for (int i = 0; i < dbRecords.size(); i++) {
					ExamVideoRecord2 fenreZo = dbRecords.get(i);
					String fileName = fenreZo.getStringValue();
					File newfile = new File(videoDir + File.separator + fileName);
					if (newfile.exists()) {
						newfile.delete();
					}
				}
				FenreZoDao2.deleteByIdAndCode(id, videoCode);
                return true;
            }
        }
        if (filePath == null || filePath.length() == 0) {
        } else {
            // A path with no slash returns false without changes.
            int index = filePath.lastIndexOf("/");
            if (index == -1) {
                return false;
            }
			String fileName = filePath.substring(index + 1);
			// A name outside the ".vid_u" scheme only has its row removed; the file itself is left
			// alone.
			if (!fileName.startsWith(videoFilePrefix)) {
				FenreZoDao2.deleteFile(filePath);
                return true;
            }
            String userId = UserSession.getInstance().getUserId();
            if (userId == null || userId.length() < 1) {
                userId = "0";
            }
			// A name carrying a different user's prefix returns false and removes nothing.
			if (!fileName.startsWith(videoFilePrefix + userId)) {
				return false;
			}
			FenreZoDao2.deleteFile(filePath);

			if (!fileName.startsWith(videoFilePrefix + userId)) {
                return true;
            }
			// The file is looked up by name in the video directory, not at filePath; true only if
			// it existed there, and an empty filePath falls through to false.
			String videoDir = MediaFileUtils.getVideoDirectory();
			File newfile = new File(videoDir + File.separator + fileName);
			if (newfile.exists()) {
				newfile.delete();
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes files in the video directory for the names listed under the schedule key and returns
     * how many existed. A row is removed only when its file existed; an exception stops the loop
     * and the count so far is returned.
     */
    public static int deleteVideoFilesForKey(String scheduleIDStr) {
        int count = 0;
        try {
			List<String> filepathes = FenreZoDao2.listFileNamesBySchedule(scheduleIDStr);
            if (filepathes == null || filepathes.size() == 0) {
				return 0;
            } else {
				String videoDir = MediaFileUtils.getVideoDirectory();
				for (int i = 0; i < filepathes.size(); i++) {
					String filepath = filepathes.get(i);
					File newfile = new File(videoDir + File.separator + filepath);
					if (newfile.exists()) {
						newfile.delete();
						count++;
						FenreZoDao2.deleteFile(filepath);
                    }
                }
            }
        } catch (Exception e) {
			if (DebugConfig.enabled) {
				DialogUtils2.INSTANCE.showSimpleDialog(e.getMessage());
			}
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 保存考试视频
     *
     * @param mFenreZoData 考试信息
     * @param videfilename 视频文件路径
     * @param faceCheckStatus 人脸认证状态
     * @param shotCount 拍摄次数
     * @param startTime 拍摄开始时间
     */
    public static boolean saveExamVideo(FenreZoConfig mFenreZoData, String videfilename, int faceCheckStatus, Integer shotCount, boolean fileUploadComplete, long startTime, long duration, long filelen) {
		// A null resource name returns false before anything is saved.
		String resourceName = mFenreZoData.getFileName();
		if (resourceName == null) {
            return false;
        }
		String videoPath = ExamFileUtils.getResourceFilePath(resourceName);
		ExamVideoRecord2 record = new ExamVideoRecord2();
        long duration2 = -1;
        long fileSize = 0;
        String faceCode = null;
        boolean isFileCompareOk = false;
		int exampleIndex = 1;
        // Only face check status 2 probes the file; exampleIndex, stored as videoInfoState, is 1
        // for a full read, 2 for the duration-only fallback and 0 when no probe ran.
        if (faceCheckStatus == 2) {
			isFileCompareOk = mFenreZoData.isFilemd5();
			File targetFile = videoPath != null ? new File(videoPath) : null;

			// 资源文件不存在时改用传入的视频文件读取信息
			String sourcePath = videoPath;
			// The given recording path is probed only when the resource file is missing, but its
			// bare name is always stored as the source file name, e.g. "dir/a.mp4" gives "a.mp4".
			if (videfilename != null && videfilename.length() > 0) {
				if (targetFile == null || !targetFile.exists()) {
					sourcePath = videfilename;
				}
				int slashIndex = videfilename.lastIndexOf("/");
				record.sourceFileName = slashIndex > 0 ? videfilename.substring(slashIndex + 1) : videfilename;
			}

			TXVideoInfo videoInfo = VideoInfoUtils.getVideoInfo(sourcePath);
			if (videoInfo != null) {
                fileSize = videoInfo.fileSize;
                duration2 = videoInfo.duration / 1000;
            } else {
                duration2 = VideoInfoUtils.getVideoDurationMs(sourcePath) / 1000;
                fileSize = 0;
				exampleIndex = 2;
            }
			// The current time in milliseconds becomes both the video key and the content key; for
			// other statuses both stay null.
			faceCode = System.currentTimeMillis() + "";
        } else {
			duration2 = -1;
			exampleIndex = 0;
        }

        String questionId = mFenreZoData.getQuestionId();
        if (questionId == null) {
            questionId = "";
        }
        String faceinfojson = mFenreZoData.getFaceCheckStr();
        if (faceinfojson == null) {
            faceinfojson = "";
        }
        // A start time below 1 is replaced with the current time.
        if (startTime < 1) {
			startTime = System.currentTimeMillis();
        }
        String examid = mFenreZoData.getId();
		record.orgStuUserId = mFenreZoData.getOrgStuUserId();
		record.examId = examid;
		record.questionId = questionId;

		record.shotCount = shotCount;
		record.faceCheckStr = faceinfojson;

		record.totalDuration = duration;
		record.fileLength = filelen;
		record.startTime = "" + startTime;
		record.videoKey = faceCode;
		record.contentKey = faceCode;

		TXVideoInfo fileInfo = null;
		// When no positive duration is known yet, the resource file's own metadata is tried,
		// converting a positive value from milliseconds to seconds.
		if (duration2 <= 0) {
			fileInfo = FileMetaUtils.getFileInfo(videoPath);
			if (fileInfo != null) {
                duration2 = fileInfo.duration;
            }
            if (duration2 > 0) {
                duration2 = duration2 / 1000;
            }

			record.filePath = videoPath;

        }
        if (fileUploadComplete) {
			record.uploadComplete = 1;
        } else {
			record.uploadComplete = 0;
        }
		record.durationSeconds = duration2;

		// The size falls back to the metadata read above or to the file size; a size still 0 or
		// less is not set on the record.
		if (fileSize <= 0) {
			if (fileInfo != null) {
				fileSize = fileInfo.fileSize;
			} else {
				fileSize = FileMetaUtils.getFileSize(videoPath);
			}
		}
		if (fileSize > 0) {
			record.fileSize = fileSize;
		}
		record.videoInfoState = exampleIndex;
		// Free external storage in bytes is converted to megabytes.
		record.freeStorageMb = StorageUtils.getExternalFreeBytes() / 1024 / 1024;
		record.batteryLevel = DeviceInfo.getBatteryLevel();
		
		if (mFenreZoData.isHeadset()) {
			record.headset = 1;
        }

        // The slave role always gets flag 1. Otherwise a non-empty resource name without "_pre" or
        // "_showPaper" is set to 1, and other names keep the configured flag, which may be null.
        if (UserSession.getInstance().isSlaveRole()) {
			record.fenreZoFlag = 1;
        } else {
			// 非 _pre / _showPaper 的文件标记为考试视频
			Integer fenreZoFlag = mFenreZoData.getFenreZoFlag();
			record.fenreZoFlag = (fenreZoFlag == null || fenreZoFlag.intValue() != 1) && resourceName.length() > 0
					&& !resourceName.contains(preSuffix) && !resourceName.contains(showPaperMarker) ? Integer.valueOf(1)
					: fenreZoFlag;
        }

		record.examPaperUrl = mFenreZoData.getExamPaperUrl();
		
		record.showPaperFaceImageUrl = mFenreZoData.getShowPaperFaceImageUrl();
		// Null show-paper values become empty strings or 0.0 before the record is stored.
		if (record.showPaperFaceImageUrl == null) {
			record.showPaperFaceImageUrl = "";
		}
		record.showPaperSimilarity = mFenreZoData.getShowPaperSimilarity();
		if (record.showPaperSimilarity == null) {
			record.showPaperSimilarity = 0.0D;
		}
		record.showPaperBarCordImageUrl = mFenreZoData.getShowPaperBarCordImageUrl();
		if (record.showPaperBarCordImageUrl == null) {
			record.showPaperBarCordImageUrl = "";
		}
		record.showPaperBarCode = mFenreZoData.getShowPaperBarCode();
		if (record.showPaperBarCode == null) {
			record.showPaperBarCode = "";
		}
		record.fileName = resourceName;
		record.filePath = videoPath;
		
		record.videoCode = mFenreZoData.getVideoCode();
		if (record.videoCode == null) {
			record.videoCode = "";
		}
		
		// The return value is always this save result; the checks below only decide whether the
		// file is queued for upload.
		boolean success = FenreZoDao2.saveFenreZo(record, mFenreZoData);
        if (videoPath == null) {
            return success;
        }
        if (mFenreZoData.isDemoExam()) {
            return success;
        }
        // isFileCompareOk is set only in the status-2 branch, so other statuses never queue an
        // upload.
        if (!isFileCompareOk) {
            return success;
        }
		// Only files of 600 seconds or less that still exist are queued; a 720-second recording is
		// saved but not queued.
		if (duration2 <= 600 && FileUtils.fileExists(videoPath)) {
			UploadQueueManager.getInstance().enqueue(videoPath, mFenreZoData);

            return success;
        } else {
            return success;
        }
	}

    /**
     * 更新文件相关的信息
     */
    public static void saveVideoStatus(FenreZoConfig mFenreZoData, int shotCount) {
		// Re-reads the resource file and stores shot count, size, duration in seconds and a read
		// state via updateVideoInfo; state 1 means full metadata was read, 2 means only the
		// fallback duration was available, with size 0.
		String resourceName = mFenreZoData.getFileName();
		if (resourceName == null) {
            return;
        }
		String resourceFilePath = ExamFileUtils.getResourceFilePath(resourceName);
        long duration2 = -1;
        long fileSize = 0;
        int playState = 0;
        TXVideoInfo videoInfo = VideoInfoUtils.getVideoInfo(resourceFilePath);
        if (videoInfo != null) {
            fileSize = videoInfo.fileSize;
            duration2 = videoInfo.duration / 1000;
            playState = 1;
        } else {
            duration2 = VideoInfoUtils.getVideoDurationMs(resourceFilePath) / 1000;
            fileSize = 0;
            playState = 2;
        }
		ExamVideoRecord2 record = new ExamVideoRecord2();
		record.shotCount = shotCount;
		record.fileSize = fileSize;
		record.durationSeconds = duration2;
		record.videoInfoState = playState;
		FenreZoDao2.updateVideoInfo(mFenreZoData, record);
	}

    /**
     * True only when a pending record with the upload flag exists and its subject name, read here
     * as the upload message, is non-empty and does not start with "uploadFail".
     */
    public static boolean isUploadOk(String id, String videoCode) {
		ExamVideoRecord2 video = FenreZoDao4.findFirstUploadFlaggedPending(id, videoCode);
		if (video == null) {
            return false;
        }
		String upmsg = video.getSubjectName();
		if (upmsg == null || upmsg.length() <= 0) {
            return false;
        }
		return !upmsg.startsWith("uploadFail");
    }

    public static String getVideoDirectory() {
		return MediaFileUtils.getVideoDirectory();
    }

    /**
     * Playability check without the part-file recovery.
     */
    public static int isVideoPlayable(String file) {
        return checkVideoPlayable(file, null);
    }

	/**
	 * Returns 1 for a source with video and audio tracks, 0 for video only, and -1 for no video
	 * track, a missing local file or any exception. http and https URLs are opened with an empty
	 * header map; anything else is treated as a local path.
	 */
	public static int checkVideoPlayable(final String url, String partName) {
		int exitCode = -1;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			File file = null;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				HashMap<String, String> headers = new HashMap<>();
				retriever.setDataSource(url, headers);
			} else {
				file = new File(url);
				// A missing local file returns -1 after its path is reported as status text.
				if (!file.exists()) {
					ExamBridge.getInstance().setStatusText("video file 1:" + url);
					return -1;
				}
				Uri uri = Uri.fromFile(file);
				retriever.setDataSource(AppContextHelper.INSTANCE.getCurrentActivity(), uri);
			}
			String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
			boolean hasVideo2 = "yes".equals(hasVideo);
			if (!hasVideo2) {
				// 没有视频轨时尝试用 TXUGCParts 中的分段文件替换后重新检查
				if (partName != null && partName.length() > 0) {
					if (file != null) {
						String tempVideoPath = MediaFileUtils.getFilesDirPath() + "/TXUGCParts/" + partName;
						File tempVideo = new File(tempVideoPath);
						if (tempVideo.exists()) {
							boolean ok = tempVideo.renameTo(file);
							if (!ok) {
								ok = MediaFileUtils.copyFile(tempVideo, file);
							}
							if (ok) {
								return checkVideoPlayable(url, null);
							}
						}
					}
				}
				return exitCode;
			}
			String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
			boolean hasAudio2 = "yes".equals(hasAudio);
			if (hasVideo2 && hasAudio2) {

				return 1;
			}
			exitCode = 0;
		} catch (Throwable ex) {
			String errorMsg = ex.getMessage();
			exitCode = -1;

			ExamBridge.getInstance().setStatusText("video file:" + errorMsg);

		} finally {
			// The retriever is released on every path, early returns included; an IOException from
			// release() is caught.
			if (retriever != null) {
				try {
					retriever.release();
				} catch (IOException e) {
				}
			}
		}
		return exitCode;
	}
	
}
