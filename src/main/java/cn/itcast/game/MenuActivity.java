/*
 * Runs a timed landscape rhythm game: a SurfaceView's drawing thread redraws the board about every
 * 100 ms, while the activity forwards finger-down touches to the same view. Players tap four arrow
 * keys to match a row of six random arrows in order, and tap a separate key when a ball sliding
 * across the panel passes a target zone. A countdown that drops every seventh frame ends the
 * round. The drawing thread then posts to a Handler on the main thread, which shows the score
 * dialog and fills an SQLite table to three rows, afterwards replacing the lowest row with a
 * higher score. Touch handling and drawing share the sequence, pointer, score and flag fields held
 * in AnimView.
 */
package cn.itcast.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.uucun.adsdk.UUAppConnect;
import com.uucun.adsdk.UpdatePointListener;

import java.util.Calendar;
import java.util.Random;

public class MenuActivity extends Activity {
	/**
	 * Track choice from the launching Intent, defaulting to 1: values 1 to 3 pick a looping
	 * background track, and any other value leaves mMediaPlayer null.
	 */
	private int music;
	private int x = 0;
	private int y = 0;
	private AnimView mAnimView;
	/**
	 * point and currentName are written by the getPoints success callback in dialog_show and read
	 * when the replay button decides whether to restart.
	 */
	private int point;
	private String currentName;
	private int amount;

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the whole process after the normal back handling, which also stops the drawing
		// thread and the music player.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UUAppConnect.getInstance(this).startupCatchBugs();
		// Window features and flags have to be set before setContentView, which is why the view is
		// attached last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Every hit box and bitmap position below is a fixed pixel coordinate laid out for this
		// landscape orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// 取得窗口属性
		Display display = getWindowManager().getDefaultDisplay();
		music = getIntent().getIntExtra("music_choose", 1); //获取传递过来的音效
		Log.e("MenuActivity", Integer.toString(music));
		mAnimView = new AnimView(this, display.getWidth(), display.getHeight());
		setContentView(mAnimView);
	}

	public boolean onTouchEvent(MotionEvent event) {
		x = (int) event.getX();
		y = (int) event.getY();
		// ACTION_DOWN falls through to the ACTION_UP break, so each press is handled once, on the
		// down event; returning false leaves the event unconsumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mAnimView.UpdateEvent(x, y);
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	/**
	 * The view holds both the game state and its drawing loop: surfaceCreated starts the loop,
	 * surfaceDestroyed stops it, and UpdateEvent changes the same fields from the main thread.
	 */
	private class AnimView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
		private boolean mIsRunning = false;
		private Thread mThread = null;
		private SurfaceHolder mSurfaceHolder = null;
		private Context mContext = null;
		private Canvas mCanvas;
		private Paint mPaint = null;
		private Bitmap mBitmap_background = null;
		private Bitmap mBitmap_panel = null;
		private Bitmap mBitmap_key_up = null;
		private Bitmap mBitmap_key_left = null;
		private Bitmap mBitmap_key_down = null;
		private Bitmap mBitmap_key_right = null;
		private SoundPool mSoundPool = null;
		private int temp = 0;
		private Bitmap mBitmap_up = null;
		private Bitmap mBitmap_left = null;
		private Bitmap mBitmap_down = null;
		private Bitmap mBitmap_right = null;
		private Bitmap mBitmap_smallball = null;
		/**
		 * Ball offset from smallball_init_x; Draw adds 3 per frame and wraps at 147, so the drawn
		 * ball spans x 85 to 229.
		 */
		private int smallball_step = 0;
		private int smallball_init_x = 85;
		private int smallball_init_y = 233;
		private int first_time = 0;
		private Bitmap mBitmap_kongge = null;
		/**
		 * Slots 0 to 5 hold the arrow sequence, each 1 up, 2 left, 3 down or 4 right, matching
		 * IsClick's key numbers.
		 */
		private int[] random = new int[7];
		private Bitmap mbitmap_show = null;
		private Bitmap mBitmap_zhizhen = null;
		private int[] anjian = new int[7];
		/**
		 * Index of the next arrow to match, 0 to 5; it also places the pointer at x = times * 32 +
		 * 40.
		 */
		private int times = 0;
		private boolean state = false;
		private int smallball_x = 0;
		private int smallball_y = 0;
		private int mSound_0 = 0;
		private Bitmap mBitmap_good = null;
		private Bitmap mBitmap_bad = null;
		/**
		 * Set by a tap on the space key; with show_time it limits the good or bad feedback to two
		 * frames.
		 */
		private boolean state_kongge = false;
		private int show_time = 0;
		private int scores = 0;
		private int time = 60;
		/**
		 * Frame counter for the countdown; time loses 1 each time this reaches 7.
		 */
		private int one_second = 0;
		/**
		 * Set by run when time reaches 0 and cleared at the start of each Draw; the handler acts
		 * only while it is set.
		 */
		protected boolean dialog_true = false;
		/**
		 * 按键操作数据库
		 */
		public static final String TABLE_NAME = "sql"; //数据表名
		/**
		 * Lowest score found so far during the handler's table scan, starting from this round's
		 * score.
		 */
		private int min_score; //最低分数
		DatabaseHelper mDbHelper = null; //这个是数据库管理的对象
		SQLiteDatabase mDb = null; //真纯粹的数据库
		private int i = 0;
		private int value = 0;
		private int value_id; //最小分数的id
		private boolean change = false;

		public AnimView(Context context, int width, int height) {
			super(context);
			setScreen_width(width);
			setScreen_height(height);
			mPaint = new Paint();
			mContext = context;

			mSurfaceHolder = this.getHolder();
			mSurfaceHolder.addCallback(this);
			if (music == 1) {
				mMediaPlayer = MediaPlayer.create(mContext, R.raw.bgmusic_1);
			} else if (music == 2) {
				mMediaPlayer = MediaPlayer.create(mContext, R.raw.bgmusic_2);
			} else if (music == 3) {
				mMediaPlayer = MediaPlayer.create(mContext, R.raw.bgmusic_3);
			}
			//选择了背景音乐时才播放
			if (music >= 1 && music <= 3) {
				mMediaPlayer.start();
				mMediaPlayer.setVolume(2, 2); //设置左右声道
				mMediaPlayer.setLooping(true);
			}
			//获取音乐类
			mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
			mSound_0 = mSoundPool.load(mContext, R.raw.voice_p1, 0);
			// Bitmaps and the first sequence are loaded here, before the surface exists, so the
			// first Draw has everything it uses.
			init();
		}

		/*
		 * 标头_id,		得分,		日期
		 */
		//数据库的插入方法
		public void insert(int sc, String date) {
			// mDb is assigned only in the handler, so insert and delete are called after it has
			// opened the database.
			ContentValues values = new ContentValues();
			values.put("score", sc); //插入分数
			values.put("dates", date); //插入日期
			mDb.insert(TABLE_NAME, null, values);
		}

		//数据库根据_id删除方法
		public void delete(String _id) {
			mDb.delete(TABLE_NAME, "_id=?", new String[] { _id });
		}

		/*
		 * 触摸事件
		 */
		public void UpdateEvent(int x, int y) {
			temp = IsClick(x, y); // 判断数字

			if (temp >= 1 && temp <= 4) {
				state_kongge = false;
				anjian[times] = temp;
				// A correct tap at position times earns times + 1 points, so a full run of six
				// earns 1 + 2 + ... + 6 = 21; a wrong tap restarts from the first arrow without a
				// penalty.
				if (anjian[times] == random[times]) {

					if (times == 0) {
						scores += 1;
					} else if (times == 1) {
						scores += 2;
					} else if (times == 2) {
						scores += 3;
					} else if (times == 3) {
						scores += 4;
					} else if (times == 4) {
						scores += 5;
					} else if (times == 5) {
						scores += 6;
					}
					times++;
				} else {
					times = 0;
				}
				if (times <= 5) {
					// Before the first frame there is no canvas; the holder's lock keeps this draw
					// out of a frame that the drawing thread is making.
					synchronized (mSurfaceHolder) {
						if (mCanvas != null) {
							mCanvas.drawBitmap(mBitmap_zhizhen, times * 32 + 40, 284, mPaint);
						}
					}
				} else if (times > 5) {
					// After the sixth correct tap times is 6 and goes back to 0, so the same
					// sequence can be matched again until the ball wraps.
					times = 0;
				}
			} else if (temp == 5) {
				// The hit is judged at tap time; Draw shows the result and changes the score over
				// the next two frames.
				state = kongge_true_false();
				state_kongge = true;
				show_time = 0;
			} else {
				state_kongge = false;
				if (temp == 6) {
					an_voice_time++;
					// Odd tap counts mute the background music and even counts restore it. Without a
					// chosen track there is no player, and only the icon changes.
					if (an_voice_time % 2 != 0) {
						an_voice = true;
						if (mMediaPlayer != null) {
							mMediaPlayer.setVolume(0, 0);
						}
					} else {
						an_voice = false;
						if (mMediaPlayer != null) {
							mMediaPlayer.setVolume(2, 2);
						}
					}
				} else if (temp == 7) { // 点击开始按钮
					// Odd tap counts clear mIsRunning so the loop ends after its current frame;
					// even counts start a fresh thread, which waits on run's lock until any old
					// loop has left.
					an_state_time++;
					if (an_state_time % 2 != 0) {
						an_state = true;
						mIsRunning = false;
					} else {
						an_state = false;
						mIsRunning = true;
						mThread_resume = new Thread(this);
						mThread_resume.start();
					}
				}
			}
		}

		/*
		 * 点中空格判断事件
		 */

		private boolean kongge_true_false() {
			// The ball hits when step is 100 to 120; since step moves in threes, steps 102, 105, …
			// 120 count, seven frames per pass.
			smallball_x = smallball_init_x + smallball_step;
			setSmallball_y(smallball_init_y);

			if (smallball_x >= 185 && smallball_x <= 205) {
				return true;
			} else {
				return false;
			}
		}

		/*
		 * 判断点中某个数字
		 * 
		 * 原点(255,191) 图片大小：63
		 */
		private int IsClick(int x, int y) {
			// Keys are 62-pixel squares whose edges touch, so the else-if order gives a shared
			// edge to the earlier key: (354, 253) returns 1. Keys 6 and 7 are 30-pixel corner
			// boxes, and 0 means nothing was hit.
			int button = 0;
			// 1
			if (x >= 354 && x <= 416 && y >= 191 && y <= 253) {
				button = 1;
			}
			// 2
			else if (x >= 292 && x <= 354 && y >= 253 && y <= 315) {
				button = 2;
			}
			// 3
			else if (x >= 354 && x <= 416 && y >= 253 && y <= 315) {
				button = 3;
			}
			// 4
			else if (x >= 416 && x <= 478 && y >= 253 && y <= 315) {
				button = 4;
			}
			// 空格
			else if (x >= 255 && x <= 317 && y >= 191 && y <= 253) {
				button = 5;
			}
			// 声音按钮区域
			else if (x >= 2 && x <= 32 && y >= 2 && y <= 32) {
				button = 6;
			}
			// 游戏开始暂停区域
			else if (x >= 448 && x <= 478 && y >= 2 && y <= 32) {
				button = 7;
			}
			return button;
		}

		private void init() {
			mBitmap_background = ReadBitmap(mContext, R.drawable.main_picture);
			mBitmap_panel = ReadBitmap(mContext, R.drawable.picture_bg_02);
			mBitmap_key_up = ReadBitmap(mContext, R.drawable.b_1);
			mBitmap_key_left = ReadBitmap(mContext, R.drawable.b_4);
			mBitmap_key_down = ReadBitmap(mContext, R.drawable.b_3);
			mBitmap_key_right = ReadBitmap(mContext, R.drawable.b_2);
			mBitmap_up = ReadBitmap(mContext, R.drawable.up_1);
			mBitmap_left = ReadBitmap(mContext, R.drawable.left_1);
			mBitmap_down = ReadBitmap(mContext, R.drawable.down_1);
			mBitmap_right = ReadBitmap(mContext, R.drawable.right_1);
			mBitmap_smallball = ReadBitmap(mContext, R.drawable.small_ball);
			mBitmap_kongge = ReadBitmap(mContext, R.drawable.kongge);
			mBitmap_zhizhen = ReadBitmap(mContext, R.drawable.zhizhen);
			mBitmap_good = ReadBitmap(mContext, R.drawable.xx);
			mBitmap_bad = ReadBitmap(mContext, R.drawable.bad);
			voice_down = ReadBitmap(mContext, R.drawable.voice_down);
			voice_up = ReadBitmap(mContext, R.drawable.voice_up);
			stop_game = ReadBitmap(mContext, R.drawable.stop);
			start_game = ReadBitmap(mContext, R.drawable.start);

			for (int i = 0; i < 6; i++) {
				random[i] = UtilRandom(1, 5);
			}
		}

		/*
		 * 图片读取
		 */
		private Bitmap ReadBitmap(Context context, int id) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			return BitmapFactory.decodeStream(context.getResources()
					.openRawResource(id), null, opt);
		}

		/*
		 *  主屏幕绘制
		 */
		private void Draw() {
			// Called only from run while mCanvas is locked; the background goes first because
			// every later bitmap is drawn over it.
			dialog_true = false;
			// 背景、选项按钮
			mCanvas.drawBitmap(mBitmap_background, 0, 0, mPaint);
			mCanvas.drawBitmap(mBitmap_panel, 0, 188, mPaint);
			mCanvas.drawBitmap(mBitmap_key_up, 354, 191, mPaint);
			mCanvas.drawBitmap(mBitmap_key_left, 292, 253, mPaint);
			mCanvas.drawBitmap(mBitmap_key_down, 354, 253, mPaint);
			mCanvas.drawBitmap(mBitmap_key_right, 416, 253, mPaint);
			mCanvas.drawBitmap(mBitmap_kongge, 255, 191, mPaint);
			// 选项绘制
			for (int i = 0; i < 6; i++) {
				if (random[i] == 1) {
					mbitmap_show = mBitmap_up;
				} else if (random[i] == 2) {
					mbitmap_show = mBitmap_left;
				} else if (random[i] == 3) {
					mbitmap_show = mBitmap_down;
				} else if (random[i] == 4) {
					mbitmap_show = mBitmap_right;
				}

				if (i == 0) {
					mCanvas.drawBitmap(mbitmap_show, 38, 256, mPaint);
				} else if (i == 1) {
					mCanvas.drawBitmap(mbitmap_show, 70, 256, mPaint);
				} else if (i == 2) {
					mCanvas.drawBitmap(mbitmap_show, 102, 256, mPaint);
				} else if (i == 3) {
					mCanvas.drawBitmap(mbitmap_show, 134, 256, mPaint);
				} else if (i == 4) {
					mCanvas.drawBitmap(mbitmap_show, 166, 256, mPaint);
				} else if (i == 5) {
					mCanvas.drawBitmap(mbitmap_show, 198, 256, mPaint);
				}
			}
			// 小球
			mCanvas.drawBitmap(mBitmap_smallball, smallball_init_x
					+ smallball_step, smallball_init_y, mPaint);
			smallball_step += 3;
			// Once step reaches 147 a pass ends: the pointer returns to the first arrow and a new
			// sequence is drawn, so partial progress is lost.
			if (smallball_step >= 147) {
				smallball_step = 0;
				times = 0;
				mCanvas.drawBitmap(mBitmap_zhizhen, times * 32 + 40, 284, mPaint);
				for (int i = 0; i < 6; i++) {
					random[i] = UtilRandom(1, 5);
				}
			}
			// 指针
			mCanvas.drawBitmap(mBitmap_zhizhen, times * 32 + 40, 284, mPaint);

			// show_time counts feedback frames: the sound and the ±3 score change happen only on
			// frame 0, and the image stays for two frames.
			if (state_kongge && show_time < 2) {
				if (state) {
					mCanvas.drawBitmap(mBitmap_good, 190, 200, mPaint);
					if (show_time == 0) {
						mSoundPool.play(mSound_0, 1, // 左耳道音量【0~1】
								1, // 右耳道音量【0~1】
								0, // 播放优先级【0表示最低优先级】
								0, // 循环模式【0表示循环一次，-1表示一直循环，其他表示数字+1表示当前数字对应的循环次数】
								1// 播放速度【1是正常，范围从0~2】
								);
						scores += 3;
					}
				} else {
					mCanvas.drawBitmap(mBitmap_bad, 190, 200, mPaint);
					if (show_time == 0) {
						scores -= 3;
					}
				}
				show_time++;
			}
			if (!an_voice) {
				mCanvas.drawBitmap(voice_up, 2, 2, mPaint);
			} else {
				mCanvas.drawBitmap(voice_down, 2, 2, mPaint);
			}

			if (!an_state) {
				mCanvas.drawBitmap(start_game, 448, 2, mPaint);
			} else {
				mCanvas.drawBitmap(stop_game, 448, 2, mPaint);
			}

			// Every seventh frame removes 1 from time, clamped at 0; going from 60 to 0 takes 420
			// frames, at least 42 s of sleeping alone.
			one_second++;
			if (one_second == 7) {
				time -= 1;
				if (time <= 0) {
					time = 0;
				}
				one_second = 0;
			}
			// 绘制得分
			float scoreTextSize = mPaint.getTextSize();
			mPaint.setTextSize(20);
			String score = "scores: " + scores;
			mCanvas.drawText(score, 335, 25, mPaint);
			mPaint.setTextSize(scoreTextSize);

			// 绘制时间
			float timeTextSize = mPaint.getTextSize();
			mPaint.setTextSize(30);
			mCanvas.drawText(Integer.toString(time), 230, 25, mPaint);
			mPaint.setTextSize(timeTextSize);

			// 绘制空格
			float konggeTextSize = mPaint.getTextSize();
			mPaint.setTextSize(20);
			String kongge_name = "空 格";
			mCanvas.drawText(kongge_name, 263, 230, mPaint);
			mPaint.setTextSize(konggeTextSize);

			// 绘制要求
			float yaoqiuTextSize = mPaint.getTextSize();
			mPaint.setTextSize(20);
			String yaoqiu = "所有按键要在一轮内完成";
			mCanvas.drawText(yaoqiu, 49, 309, mPaint);
			mPaint.setTextSize(yaoqiuTextSize);
		}

		/*
		 * 绘制成绩对话框
		 */
		private void dialog_show(int scores_return) {
			// Built on the main thread by the handler; cancel is disabled, so the player has to
			// pick replay or quit.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View textEntryView = inflater.inflate(R.layout.main, null);
			builder.setIcon(R.drawable.xiyangyang_1);
			builder.setTitle("你的成绩");
			builder.setCancelable(false);
			builder.setView(textEntryView);
			TextView textview = textEntryView.findViewById(R.id.text);
			textview.setText(Integer.toString(scores));// 取成绩

			// The replay thread is created before the choice and started only from the replay
			// button.
			mThread_replay = new Thread(this);
			builder.setPositiveButton("重玩", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
					get = 0;
					UUAppConnect.getInstance(mContext).getPoints(new UpdatePointListener() {
						public void onSuccess(String currencyName, int pointTotal) {
							get = 1;
							point = pointTotal; // 返回当前用户拥有的金币数
							currentName = currencyName; // 返回虚拟货币名称
						}

						public void onError(String error) {
							get = 0;
						}

					});
					Log.e("MainActivity", Integer.toString(point) + currentName + "w1");
					// point holds the total stored by the latest getPoints success; replay needs
					// it above 0, otherwise the process is killed.
					if (point > 0) {
						get = 0;
						UUAppConnect.getInstance(mContext).spendPoints(10, new UpdatePointListener() {
							public void onSuccess(String currencyName, int pointTotal) {
								get = 1;
							}

							public void onError(String error) {
								get = 0;
							}
						});
						Log.e("MainActivity", Integer.toString(point) + currentName + "w2");
						// Replay resets the clock, pointer, score and ball before restarting the
						// loop; the arrow sequence stays until the ball next wraps.
						setHave_mMediaPlayer_1(true);
						time = 60;
						times = 0;
						scores = 0;
						smallball_step = 0; // 小球坐标初始化
						mIsRunning = true;
						dialog_true = false;
						mThread_replay.start();
					} else {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}
			});
			builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.create().show();
		}

		/**
		 * Returns a value from bottom up to top - 1, so UtilRandom(1, 5) yields 1..4, one per
		 * arrow image; for example a draw of 10 gives 10 % 4 + 1 = 3.
		 */
		private int UtilRandom(int bottom, int top) {
			return Math.abs(new Random().nextInt()) % (top - bottom) + bottom;
		}

		@Override
		public synchronized void run() {
			// The loop stops when mIsRunning is cleared by pausing, surface destruction or the
			// timer reaching 0. A new Thread is needed to resume. run is synchronized, so a new
			// thread waits until the old loop has ended, and one loop runs at a time.
			while (mIsRunning) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (mSurfaceHolder) {
					mCanvas = mSurfaceHolder.lockCanvas();
					// No canvas: the surface was destroyed during the sleep.
					if (mCanvas == null) {
						break;
					}
					// At time 0 no board is drawn and the list activity is opened instead; the
					// locked canvas is still posted.
					if (time > 0) {
						Draw();
					} else {
						Intent intent = new Intent(MenuActivity.this, list.class);
						MenuActivity.this.startActivity(intent);
					}
					setFirst_time(1);
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);
				}
				// When time has just reached 0, the flag and message hand the end of the round to
				// the handler, which runs on the main thread where a dialog may be shown, and the
				// loop stops.
				if (time == 0) {
					dialog_true = true;
					Message msg = new Message();
					msg.what = scores;
					handler.sendMessage(new Message());
					mIsRunning = false;
				}
			}
		}

		// 游戏结束时显示成绩并更新排行记录
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Builds the date as year-month-day; Calendar.MONTH counts from 0, hence the + 1,
				// and no part is zero-padded.
				Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH) + 1;
				mDay = c.get(Calendar.DAY_OF_MONTH);
				String s = new StringBuilder().append(mYear).append("-").append(mMonth).append("-").append(mDay).toString();
				if (time == 0 && dialog_true) {
					dialog_show(msg.what);
					mDbHelper = DatabaseHelper.getInstance(mContext);
					mDb = mDbHelper.getReadableDatabase();
					// Scans every row, counting them in i and keeping the lowest score strictly
					// below this round's score with its _id. Example: rows 10, 20 and 30 with a
					// score of 25 give minimum 10, so row 10 is deleted and 25 inserted; a score
					// of 5 finds no lower row and nothing changes. With fewer than three rows the
					// score is always added.
					setMin_score(scores);
					i = 0;
					change = false;
					Cursor cursor = mDb.query(TABLE_NAME, new String[] { "_id", "score" }, null, null, null, null, null);
					while (cursor.moveToNext()) {
						value = cursor.getInt(cursor.getColumnIndex("score"));
						i++;
						if (value < getMin_score()) {
							setMin_score(value);
							value_id = cursor.getInt(cursor.getColumnIndex("_id"));
							change = true;
						}
					}
					cursor.close();
					if (change && i >= 3) {
						delete(Integer.toString(value_id));
						insert(scores, s);
					}
					if (i < 3) {
						insert(scores, s);
					}
				}
			}
		};

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Each new surface starts a new drawing thread; run's lock keeps it waiting while an
			// older loop is still inside run.
			mIsRunning = true;
			mThread = new Thread(this);
			mThread.start(); // 开启线程
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Clearing the flag ends the loop at its next check, and a lockCanvas that returns
			// null after destruction breaks it sooner.
			mIsRunning = false;
			setFirst_time(0);
		}

		public void setHave_mMediaPlayer_1(boolean have_mMediaPlayer_1) {
			this.have_mMediaPlayer_1 = have_mMediaPlayer_1;
		}

		public boolean isHave_mMediaPlayer_1() {
			return have_mMediaPlayer_1;
		}

		public void setScreen_width(int screen_width) {
			this.screen_width = screen_width;
		}

		public int getScreen_width() {
			return screen_width;
		}

		public void setScreen_height(int screen_height) {
			this.screen_height = screen_height;
		}

		public int getScreen_height() {
			return screen_height;
		}

		public void setSmallball_y(int smallball_y) {
			this.smallball_y = smallball_y;
		}

		public int getSmallball_y() {
			return smallball_y;
		}

		public void setmYear(int mYear) {
			this.mYear = mYear;
		}

		public int getmYear() {
			return mYear;
		}

		public void setmMonth(int mMonth) {
			this.mMonth = mMonth;
		}

		public int getmMonth() {
			return mMonth;
		}

		public void setMin_score(int min_score) { //设置分数
			this.min_score = min_score;
		}

		public int getMin_score() {
			return min_score;
		}

		public void setmDay(int mDay) {
			this.mDay = mDay;
		}

		public int getmDay() {
			return mDay;
		}

		/**
		 * run sets this to 1 after each posted frame, and surfaceDestroyed sets it back to 0.
		 */
		public void setFirst_time(int first_time) {
			this.first_time = first_time;
		}

		public int getFirst_time() {
			return first_time;
		}

		// 音乐文件
		private MediaPlayer mMediaPlayer = null;
		private boolean have_mMediaPlayer_1 = false;
		private int screen_width = 0;
		private int screen_height = 0;
		protected Thread mThread_replay = null;
		private Bitmap voice_down = null;
		private Bitmap voice_up = null;
		private Bitmap stop_game = null;
		private Bitmap start_game = null;
		/**
		 * an_voice and an_state pick the speaker and start or stop icons; the two counters count
		 * taps, and their parity sets the flags.
		 */
		private boolean an_voice = false;
		private boolean an_state = false;
		private int an_voice_time = 0;
		private int an_state_time = 0;
		private Thread mThread_resume = null;
		private int mYear = 0;
		private int mMonth = 0;
		private int mDay = 0;
		/**
		 * Set to 1 by the points callbacks on success and to 0 on error or before each request.
		 */
		protected int get = 0;

	}
}
