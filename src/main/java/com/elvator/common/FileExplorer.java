/*
 * Lets the user browse storage directories level by level and pick one file of the kind requested
 * by the launching intent, returning its absolute path as the result. onCreate reads the invoke
 * type and optional suffix, builds fileList as a stack of directories from "/" down to an optional
 * start path, and registers list levels with the base activity. The top level lists storage roots
 * through firstLevelPrepare. Deeper levels are filled by filesPrepare, which lists a directory
 * through fileFilter, sorts it with fileComparator and wraps each entry in a FileItem.
 * allFileLists caches the current directory listing and is cleared when going back so the parent
 * is read again.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common2.DeviceUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileExplorer extends ListTouchFormActivity {
	/**
	 * Stack of directories for the levels entered so far; filesPrepare lists the entry at
	 * mCurrentLevel - 1, and entry 0 is "/", which stands for the storage-root list.
	 */
	ArrayList<File> fileList = new ArrayList<File>();

	public static final int INVOKE_TYPE_FOR_MUSIC = 1;
	public static final int INVOKE_TYPE_FOR_BOOK = 2;
	public static final int INVOKE_TYPE_BY_SUFFIX = 3;	// 请求特定后缀
	public static final int INVOKE_TYPE_FOR_VCF = 4;
	
	/**
	 * Taken from the InvokeType extra; a missing value gives 0, which makes onCreate cancel, and
	 * fileFilter uses it to choose the suffix test.
	 */
	int invokeType;
	
	class fileFilter implements FilenameFilter {
		/**
		 * Drops hidden entries and LOST.DIR, keeps every other directory so the user can descend,
		 * and passes a file only if its name fits the rule for invokeType; an unknown type rejects
		 * all files.
		 */
		public boolean accept(File dir, String name) {
			File file = new File(dir, name);
			// 忽略隐藏文件和LOST.DIR
			if(file.isHidden())
				return false;
			if("LOST.DIR".equals(name))
				return false;
			if(file.isDirectory()) {
				return true;
			}
			else {
				switch(invokeType) {
				case INVOKE_TYPE_FOR_MUSIC:
					return FileItem.isMusicSuffix(name);
				case INVOKE_TYPE_FOR_BOOK:
					return FileItem.isBookSuffix(name);
				case INVOKE_TYPE_BY_SUFFIX:
					// Only the file name is lower-cased, not mRequestedSuffix, so "Song.MP3"
					// matches a requested ".mp3" but not ".MP3".
					String testSuffix = name.toLowerCase(Locale.ENGLISH);
					return testSuffix.endsWith(mRequestedSuffix);
				case INVOKE_TYPE_FOR_VCF:
					return FileItem.isVcfSuffix(name);
				default:
					return false;
				}
			}
		}
	}
	
	/**
	 * One list row; a description, when given, replaces the file name as the title, which is how
	 * storage roots get their numbered labels.
	 */
	static class FileItem extends ListItem{
		File mFile;
		String mDescription;
		
		public FileItem(File file) {
			this.mFile = file;
			this.mDescription = null;
		}
		
		public FileItem(File file, String description) {
			this.mFile = file;
			this.mDescription = description;
		}
		
		public static boolean isBookSuffix(String name) {
			String testSuffix = name.toLowerCase(Locale.ENGLISH);
			return testSuffix.endsWith(".txt");
		}
		
		public static boolean isMusicSuffix(String name) {
			String testSuffix = name.toLowerCase(Locale.ENGLISH);
			return testSuffix.endsWith(".mp3") || testSuffix.endsWith(".wav")
				|| testSuffix.endsWith(".m4a") 
				|| testSuffix.endsWith(".3gp") || testSuffix.endsWith(".amr");
		}
		
		public static boolean isVcfSuffix(String name) {
			String testSuffix = name.toLowerCase(Locale.ENGLISH);
			return testSuffix.endsWith(".vcf");
		}

		@Override
		protected String getItem() {
			if(mDescription != null)
				return mDescription;
			else
				return mFile.getName();
		}

		@Override
		protected String getSpeakString() {
			// A directory is spoken as its description, or as a directory prefix plus its name; a
			// file is spoken as its name plus its length turned into words by
			// Util.getFileSizeSpeakString.
			StringBuilder builder = new StringBuilder();
			
			if(mFile.isDirectory()) {
				if(mDescription != null) {
					builder.append(mDescription);
				}
				else {
					builder.append("目录");
					builder.append(mFile.getName());
				}
			}
			else {
				builder.append(mFile.getName());
				builder.append(",大小");
				builder.append(Util.getFileSizeSpeakString(mFile.length()));
			}
			
			return builder.toString();
		}

		@Override
		protected String getDescription() {
			// A directory with a description is a storage root, so its absolute path becomes the
			// subtitle; files are classed by suffix, and any other kind shows its last-modified
			// date instead.
			if(mFile.isDirectory()) {
				if(mDescription != null) {
					return mFile.getAbsolutePath();
				}
				return "目录";
			}
			// For files getItem returns the plain name, because only storage-root directories are
			// built with a description.
			String file = getItem();
			if(isMusicSuffix(file))
				return "音乐文件";
			else if(isBookSuffix(file))
				return "书目文件";
			else
				return "其它文件/" + Util.getLongDateString(mFile.lastModified());
		}
		
		@Override
		protected int getIconResourceId() {
			if(mFile.isDirectory()) {
				return R.drawable.ic_launcher_folder;
			}
			String file = getItem();
			if(isBookSuffix(file))
				return R.drawable.icon_book;
			if(isMusicSuffix(file)) {
				return R.drawable.ic_mp_song_playback;
			}
			// Files that are neither books nor music, such as .vcf files, get 0 as their icon id.
			return 0;
		}
	}
	
	ListTouchFormActivity.IdsPrepareInterface filesPrepare = new ListTouchFormActivity.IdsPrepareInterface() {
		@Override
		public void doSomethingWithItemList() {
			// Rebuilds the rows for the directory at mCurrentLevel - 1, reusing allFileLists when
			// a click has already listed it and listing it fresh otherwise.
			mItemList.clear();
			File file = fileList.get(mCurrentLevel - 1);
			if(allFileLists == null) {
				allFileLists = file.listFiles(new fileFilter());
			}
			if(allFileLists != null && allFileLists.length > 0) {
				// Arrays.asList is backed by the array, so sorting also reorders allFileLists; an
				// empty or unreadable directory leaves mItemList empty.
				List<File> tempFileList = Arrays.asList(allFileLists);
				Collections.sort(tempFileList, new fileComparator());
				for(File item : tempFileList)
					mItemList.add(new FileItem(item));
			}
		}
	};
	
	// 目录排在文件前，同类按名称排序
	class fileComparator implements Comparator<File>{
		/**
		 * Returns -1 or 1 when one side is a directory and the other a file; otherwise
		 * String.compareTo decides, which is case-sensitive, so "B" sorts before "a".
		 */
		@Override
		public int compare(File lhs, File rhs) {
			if(lhs.isDirectory() && rhs.isFile())
				return -1;
			else if(lhs.isFile() && rhs.isDirectory())
				return 1;

			return lhs.getName().compareTo(rhs.getName());
		}
	}
	
	// 当前目录的文件列表缓存，为null时重新读取
	File[] allFileLists = null;
	
	/**
	 * Fills fileList by walking from the target up to its storage root, inserting each directory
	 * at the front, then puts "/" before the root. Example: target /storage/sd/Music with root
	 * /storage/sd gives ["/", /storage/sd, /storage/sd/Music]. Nothing is added when the target is
	 * not a directory, its filtered listing is null or empty, or no storage roots are known.
	 */
	private void setPathEntryInfo(String targetPath) {
		String[] paths = DeviceUtil.getAllExternalStorageDirectories(this,false); 
		File file = new File(targetPath);
		File[] files=file.listFiles(new fileFilter());
		//判断路径能否读取
		if(files == null || files.length ==0 || paths == null || paths.length == 0 || !file.isDirectory())
			return;
		while(true) {
			fileList.add(0, file);
			boolean reachedStorageRoot = false;
			for (String p : paths) {
				if (p.equals(file.getAbsolutePath())) {
					fileList.add(0, new File("/"));
					reachedStorageRoot = true;
					break;
				}
			}
			if (reachedStorageRoot) {// 已到存储卡根目录，前面已加入“/”
				break;
			}
			file = file.getParentFile();
			// When no root matched, the walk stops at the filesystem top or at /mnt, and in that
			// case no leading "/" is added.
			if (file == null || file.getAbsolutePath() == null
					|| file.getAbsolutePath().equals("/mnt")) {
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// At level 1 the picker cancels with a spoken prompt. Deeper, the cache is dropped so the
		// parent directory is listed again, and the last directory is popped from fileList before
		// the base class steps back a level.
		if(mCurrentLevel == 1) {
			setResult(RESULT_CANCELED);
			SessionManager.getInstance().speakNowToEnd("返回");
			finish();
		} else {
			postOnCreate();
			allFileLists = null;
			fileList.remove(fileList.size() - 1);
			notifyBackToPreviousLevel(this);
			postOnCreate();
		}
	}
	
	AdapterView.OnItemClickListener levelClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A directory is entered only if its filtered listing is non-empty, and that listing
			// is kept in allFileLists so filesPrepare can reuse it. A file ends the activity with
			// RESULT_OK and its path in the FilePathName extra.
			FileItem fileItem = (FileItem) mItemList.get(position);
			if(fileItem.mFile.isDirectory()) {
				allFileLists = fileItem.mFile.listFiles(new fileFilter());
				if(allFileLists != null && allFileLists.length > 0) {
					// If fileList already holds deeper entries, which happens after going back,
					// the slot at mCurrentLevel - 1 is replaced; otherwise the new directory is
					// pushed.
					if(fileList.size() > mCurrentLevel)
						fileList.set(mCurrentLevel - 1, fileItem.mFile);
					else
						fileList.add(fileItem.mFile);
					
					// 报出并进入下级目录
					SessionManager.getInstance().speakNowToEnd("进入");
					
					// Every directory level shares filesPrepare and this listener; the help
					// strings depend on invokeType, and BY_SUFFIX sets none.
					ListTouchFormActivity.Level level = new ListTouchFormActivity.Level(null, levelClickListener, filesPrepare, filesPrepare);
					if(invokeType == INVOKE_TYPE_FOR_BOOK) {
						level.setStrings("",
							FileExplorer.this.getString(R.string.bookfilelist_w) + "，该界面是个列表界面，列出了目录下的所有书目，如果书目条数超过一屏的显示，则显示多页。选中并单击一个书目，进入书目阅读界面。");
					} else if(invokeType == INVOKE_TYPE_FOR_MUSIC) {
						level.setStrings("",
								FileExplorer.this.getString(R.string.musicfilelist_w) + "，该界面是个列表界面，列出了目录下的所有音乐文件，如果音乐文件条数超过一屏的显示，则显示多页。选中单击一条音乐，进入音乐播放界面。");
					} else if(invokeType == INVOKE_TYPE_FOR_VCF) {
						level.setStrings("VCF文件查找界面",
								"VCF文件查找界面，该界面是个列表界面，列出了目录下所有VCF联系人备份文件，选中单机一个文件，将会进行联系人导入");
					}
					notifyNewLevelEnter(FileExplorer.this, level);
					postOnCreate();
				} else {
					SessionManager.getInstance().speakNowToEnd("此目录下没有文件");
				}
			}else {
				// 选中文件，返回其路径
				Intent intent = new Intent();
				intent.putExtra("FilePathName", fileItem.mFile.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};
	
	// 请求特定后缀
	String mRequestedSuffix = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// InvokeType is required, and BY_SUFFIX also requires a Suffix extra; if either is missing
		// the activity cancels at once.
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String entryPointPath=intent.getStringExtra("TargetPath");
		invokeType = intent.getIntExtra("InvokeType", 0);
		if(invokeType == INVOKE_TYPE_BY_SUFFIX) {
			// invoke type和后缀同时设置
			mRequestedSuffix = intent.getStringExtra("Suffix");
			
			if(mRequestedSuffix == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		if(invokeType == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		fileList.clear();
		if(entryPointPath!= null){  //判断路径是否存在，若存在就不需要显示选择存储位置的界面
			File file = new File(entryPointPath);
			//判断路径是否为存在的目录
			if(file.exists() && file.isDirectory()){
				setPathEntryInfo(entryPointPath);
			}
		}
		// Without a usable TargetPath, browsing starts from "/", that is, the storage-root list.
		if (fileList.size() == 0)
			fileList.add(new File("/"));

		mCurrentLevel = fileList.size() - 1;
		ListTouchFormActivity.Level firstLevel = new ListTouchFormActivity.Level(null,
				levelClickListener, firstLevelPrepare, firstLevelPrepare);
		if(invokeType == INVOKE_TYPE_FOR_MUSIC)
			firstLevel.setStrings(this.getString(R.string.musicfilelist_w),
					"，该界面是个列表界面，列出了目录下的所有音乐文件，如果音乐文件条数超过一屏的显示，则显示多页。选中单击一条音乐，进入音乐播放界面。");
		else if(invokeType == INVOKE_TYPE_FOR_BOOK)
			firstLevel.setStrings(this.getString(R.string.bookfilelist_w),
					"，该界面是个列表界面，列出了目录下的所有书目，如果书目条数超过一屏的显示，则显示多页。选中并单击一个书目，进入书目阅读界面。");
		else if(invokeType == INVOKE_TYPE_FOR_VCF)
			firstLevel.setStrings("VCF文件查找界面",
					"VCF文件查找界面，该界面是个列表界面，列出了目录下所有VCF联系人备份文件，选中单机一个文件，将会进行联系人导入");
		
		
		// Levels above the start directory are pre-registered so back navigation can step through
		// them. For a fileList of size 3, mLevelList gets the root-list level and one directory
		// level, and that directory level is the one entered. For size 1 the loop adds nothing and
		// the root-list level is entered.
		for(int i = 0; i < fileList.size()-1; i++) {
			if(i == 0) {
				mLevelList.add(firstLevel);
				firstLevel = new ListTouchFormActivity.Level(null,
						levelClickListener, filesPrepare, filesPrepare);
			}
			else
				mLevelList.add(firstLevel);
		}
		notifyNewLevelEnter(this, firstLevel);
	}

		/**
		 * Lists each external storage directory that exists and reports nonzero total space,
		 * titled with a running count starting at 1, so a skipped card leaves no gap in the
		 * numbering.
		 */
		ListTouchFormActivity.IdsPrepareInterface firstLevelPrepare = new ListTouchFormActivity.IdsPrepareInterface() {
			@SuppressLint("NewApi")
			@Override
			public void doSomethingWithItemList() {
				mItemList.clear();
				
				String []path = DeviceUtil.getAllExternalStorageDirectories(FileExplorer.this,false);
				
				int i = 1;
				for(String p : path) {
					File file = new File(p);
					if(file.exists() && file.getTotalSpace() > 0) {
						mItemList.add(new FileItem(file, "存储卡" + i++));
					}
				}
			}
		};

	@Override
	protected void promptAtSituation(int topIndex, int scopeViewCount, int gotPage) {
		// Only the book and music modes announce the list; level 1 counts its entries as
		// directories, and deeper levels count books or music items.
		if(mCurrentLevel == 1) {
			if(invokeType == INVOKE_TYPE_FOR_BOOK) {
				listReportTemplate(topIndex, scopeViewCount, gotPage, "目录文件列表界面", "个目录");
			} else if(invokeType == INVOKE_TYPE_FOR_MUSIC) {
				listReportTemplate(topIndex, scopeViewCount, gotPage, "目录文件列表界面", "个目录");
			}
		}
		else {
			if(invokeType == INVOKE_TYPE_FOR_BOOK) {
				listReportTemplate(topIndex, scopeViewCount, gotPage, "目录文件列表界面", "本书目");
			} else if(invokeType == INVOKE_TYPE_FOR_MUSIC) {
				listReportTemplate(topIndex, scopeViewCount, gotPage, "目录文件列表界面", "个音乐");
			}
		}
	}
}
