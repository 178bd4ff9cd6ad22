/*
 * Shows a full-screen landscape start menu drawn on a SurfaceView, with four image buttons that
 * start the game, choose music, show a top-three score board and exit. MainActivity sets up the
 * window, a points-SDK session and a readable database. It passes each touch-down to AnimView,
 * which hit-tests fixed rectangles around the drawn buttons. The music and score dialogs are
 * opened through handler messages, and they share fields with the drawing code, such as
 * choose_music, now_checkid and the MediaPlayer. Starting the game needs a positive point balance,
 * spends 10 points and opens MenuActivity with the chosen music.
 */
package cn.itcast.game;

import java.io.InputStream;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.uucun.adsdk.UUAppConnect;
import com.uucun.adsdk.UpdatePointListener;

public class MainActivity extends Activity
{
	/**
	 * Unit name and balance from the points SDK. point stays 0 until a getPoints success callback
	 * stores a value. Both the music dialog title and the start-button check read these fields.
	 */
	private String  currentName;
	private int  point;
	AnimView mAnimView = null;
	DatabaseHelper mDbHelper = null;
	SQLiteDatabase mDb = null;
	Context mContext = null;
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		{
		}
		
	}
	
	/**
	 * Kills the whole process right after the default back handling, so leaving this screen ends
	 * the app instead of returning to an earlier task state.
	 */
	@Override
	public void onBackPressed() //	退出程序
	{
		super.onBackPressed();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * Set to 1 by the startup getPoints success callback and to 0 by its error callback.
	 */
	private  int get=0;
	
	@Override
	//	创建相关资源
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		UUAppConnect.getInstance(this).startupCatchBugs(); //收集异常信息
		UUAppConnect.getInstance(this).initSdk();
		get=0;
		//获取当前积分
	   	UUAppConnect.getInstance(mContext).getPoints(new UpdatePointListener() {
			
			@Override
			public void onSuccess(String unit, int totalpoints) {

				// The log line further down reads point and currentName straight after registering
				// this listener, so it shows the fetched values only if this callback has already
				// run.
				get=1;
				
				point=totalpoints;
				currentName=unit;
					
			}
			
			@Override
			public void onError(String msg) {
				get=0;				
			}
		});
	   	
		mContext = this;	
    Log.e("MainActivity",Integer.toString(point)+currentName);
		/* 去除标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/* 去除状态栏 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		/* 强制为横屏 */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		/* 获得窗口 */
		Display display = getWindowManager().getDefaultDisplay();
		
		// The database is opened once here and kept in mDb for the score dialog's queries.
		mDbHelper = DatabaseHelper.getInstance(mContext);
		mDb = mDbHelper.getReadableDatabase();
		// The display width is passed in so AnimView can centre its title bitmap horizontally.
		mAnimView = new AnimView(this, display.getWidth(), display.getHeight());	
		setContentView(mAnimView);
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// Only ACTION_DOWN reaches AnimView, so one tap triggers at most one button action.
		// Returning false leaves the event unconsumed.
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mAnimView.UpdateEvent(x, y);
			break;
		default:
			break;
		}
		return false;
	}
	

	
	/**
	 * Draws the menu on a worker thread started when the surface is created, and maps taps to the
	 * four menu actions. Dialogs are raised through the two handlers instead of being built inside
	 * UpdateEvent directly.
	 */
	public class AnimView extends SurfaceView implements SurfaceHolder.Callback,
			Runnable
	{
		private Paint mpaint = null;
		private Bitmap bitmap = null;
		private Context mContext = null;
		private Canvas mCanvas = null; // 画布
		private boolean mIsRunning = false;
		private Thread mthread = null;
		private SurfaceHolder mSurfaceHolder = null;
		private Bitmap bitmap_main_1 = null;
		private Bitmap bitmap_main_2 = null;
		private Bitmap bitmap_main_3 = null;
		private Bitmap bitmap_main_4 = null;
		private int temp = 0;
		private int bitmap_main_1_Width = 0, bitmap_main_1_Height = 0;
		private int bitmap_main_2_Width = 0, bitmap_main_2_Height = 0;
		private int bitmap_main_3_Width = 0, bitmap_main_3_Height = 0;
		private int bitmap_main_4_Width = 0, bitmap_main_4_Height = 0;
		private MediaPlayer mMediaPlayer = null;
		private boolean music_released = false; // a released player can't be started again
		private SoundPool mSoundPool = null;
		private int button_sound = 0;
		private Bitmap bitmap_up = null;
		private int mScreenWidth = 0;
		private int bitmap_up_width = 0;
		/**
		 * Created while the activity builds this view, so its messages are handled on that
		 * thread's looper. dialog_show runs after the current touch dispatch returns, and any
		 * exception it throws is only printed.
		 */
		private Handler handler_music = new Handler()// 实现类似于线程切换的功能
		{
			@Override
			public void handleMessage(android.os.Message msg) //	处理音乐选择
			{
				try
				{
					dialog_show();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		private Handler handler_score = new Handler()// 实现类似于线程切换的功能
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				try  //		处理风云榜
				{
					dialog_show_score();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		private RadioGroup m_RadioGroup = null;
		private RadioButton m_Radio2 = null;
		private RadioButton m_Radio1 = null;
		private RadioButton m_Radio3 = null;
		/**
		 * 1 to 3 select a track radio and 0 means no music. The value is passed to MenuActivity as
		 * "music_choose".
		 */
		private int choose_music = 1;//	选择的音乐
		protected int music_play = 0; //	音乐设置
		/**
		 * Snapshot of choose_music taken when the music dialog is requested, so that "放弃" can
		 * restore it.
		 */
		public int start_music = 0; //	开始音乐
		/**
		 * Radio id re-checked whenever the dialog is rebuilt, so the dialog reopens with the last
		 * choice selected.
		 */
		protected int now_checkid = 0;//	选择状态默认
		private RadioButton m_Radio4 = null;
	
		/**
		 * Row count and parallel arrays filled by dialog_show_score. scores[k] and dates[k] always
		 * describe the same row, because every swap moves both arrays.
		 */
		private int i = 0; //	求风云榜
		private int  scores[] = new int[3];
		private  int max1 =0;
		private int  max2 = 0;
		private int  max = 0;
		private String []dates = {"","","",};

		private String s = "";
		
		public AnimView( Context context, int width, int height )
		{
			super(context);
			mScreenWidth = width;
			mContext = context;
			mpaint = new Paint();
			mSurfaceHolder = getHolder();
			mSurfaceHolder.addCallback(this);	
			init();
		}

		/**
		 * Builds a fresh dialog on each call. Radio changes only update choose_music, and the
		 * player is rebuilt only when the positive button is pressed.
		 */
		public void dialog_show()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			LayoutInflater factory = LayoutInflater.from(mContext);
			final View textEntryView = factory.inflate(R.layout.music, null); 
			// With a zero balance the fixed word "积分" is shown instead of currentName, which may
			// still be unset then.
			if(point==0)
			{
				builder.setTitle("选择音乐       你的积分:"+Integer.toString(point)+"积分");
			}else
			{
				builder.setTitle("选择音乐       你的积分:"+Integer.toString(point)+currentName);
			}
			builder.setCancelable(false);
			builder.setView(textEntryView);
			m_RadioGroup = textEntryView.findViewById(R.id.RadioGroup01);
			m_Radio1 = textEntryView.findViewById(R.id.RadioButton1);
			m_Radio2 = textEntryView.findViewById(R.id.RadioButton2);
			m_Radio3 = textEntryView.findViewById(R.id.RadioButton3);
			m_Radio4 = textEntryView.findViewById(R.id.RadioButton4);
			m_RadioGroup.check(now_checkid);
			m_RadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					if(checkedId == m_Radio1.getId())
					{
						choose_music = 1;
					}else
					if(checkedId == m_Radio2.getId())
					{
						choose_music = 2;
					}else
					if(checkedId == m_Radio3.getId())
					{
						choose_music = 3;
					}else if(checkedId == m_Radio4.getId())
					{
						// The fourth radio maps to 0, the "no music" value that the positive
						// button and Draw both test for.
						choose_music = 0;
					}
						now_checkid = checkedId;					
				}
			});
			
			builder.setPositiveButton("获取积分", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					UUAppConnect.getInstance(mContext).showOffers();   // 跳转到推荐墙
					dialog.cancel();
					// The current player is released in both branches. Choice 0 leaves it
					// released, and music_released then stops Draw from calling start on it.
					if(choose_music==0)
					{
						mMediaPlayer.release();
						music_released = true;
					}else
						{
						mMediaPlayer.release(); 
						// Tracks 1 to 3 all recreate the same bgmusic resource here. Only the
						// stored choose_music value differs.
						mMediaPlayer = MediaPlayer.create(mContext,R.raw.bgmusic);
						mMediaPlayer.setLooping(true);
						mMediaPlayer.start();
						music_released = false;
					}
				}
			});
			
			builder.setNegativeButton("放弃", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
					// Undoes radio changes made in this dialog by restoring the value captured
					// when it was requested.
					choose_music = start_music;
				}
			});		
			builder.create().show();
		}
		
		public void dialog_show_score() //		显示风云榜
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			LayoutInflater factory = LayoutInflater.from(mContext);
			final View textEntryView = factory.inflate(R.layout.scores, null); 
			builder.setTitle("风云榜");
			builder.setCancelable(false);
			builder.setView(textEntryView);
			
			TextView tv1 = textEntryView.findViewById(R.id.text1);
			TextView tv2 = textEntryView.findViewById(R.id.text2);
			TextView tv3 = textEntryView.findViewById(R.id.text3);
			// Reads every row of the "sql" table in insertion order. Ranking happens in memory
			// below, because the query has no ORDER BY.
			Cursor cursor = mDb.query("sql", new String[]{"_id","score","dates"}, null, null, null, null, null);
			Log.e("MainActivity", "w6");
			 i=0;
			 
			 while (cursor.moveToNext()) //	存入数据
			 {
				scores[i] = cursor.getInt(cursor.getColumnIndex("score"));
				dates[i] = cursor.getString(cursor.getColumnIndex("dates"));
				i++;
			 }
			 cursor.close();
			 
			 if(i == 0) //	暂无记录
			 {
				 tv1.setText("第一名：  等你去创造哦！！！") ;
				 tv2.setText("第二名：  等你去创造哦！！！");
				 tv3.setText("第三名：  等你去创造哦！！！");
			 }else
				if(i == 1)
			{
					 tv1.setText("第一名：  "+Integer.toString(scores[0])+" 分   "+dates[0]);
					 tv2.setText("第二名：  等你去创造哦！！！");
					 tv3.setText("第三名：  等你去创造哦！！！");
			}else if(i == 2)
			{
								 
					// Stores the first row's score before the two rows are ordered. Only max is
					// set here.
					setMax(scores[0]);
				 if(scores[0]<scores[1])
				 {
					 temp = scores[0];
					 scores[0] = scores[1];
					 scores[1] = temp;
					 s = dates[0];
					 dates[0] = dates[1];
					 dates[1] = s;
				 }
					
				  tv1.setText("第一名：  "+Integer.toString(scores[0])+" 分   "+dates[0]);
				  tv2.setText("第二名：  "+Integer.toString(scores[1])+" 分   "+dates[1]);
				  tv3.setText("第三名：  等你去创造哦！！！");
			}else if(i==3)
			{
				// Descending exchange sort over three entries. Trace with scores [5,9,7]: j=0,z=2
				// swaps to [7,9,5]; j=0,z=1 swaps to [9,7,5]; j=1,z=2 leaves [9,7,5].
				for(int j=0;j<2;j++)
				 {
					 for(int z=2;z>j;z--)
					 {
						 if(scores[j]<scores[z])
						 {
							 temp = scores[j];
							 scores[j] = scores[z];
							 scores[z] = temp;
							 
							 s = dates[j];
							 dates[j] = dates[z];
							 dates[z] = s;
						 }
					 }
				 }
				 
				 tv1.setText("第一名：  "+Integer.toString(scores[0])+" 分   "+dates[0]);
				 tv2.setText("第二名：  "+Integer.toString(scores[1])+" 分   "+dates[1]);
				 tv3.setText("第三名：  "+Integer.toString(scores[2])+" 分   "+dates[2]);
			}
			
			
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			builder.create().show();
		}

		/**
		 * Loads every bitmap and caches the button sizes that IsClick needs. The player is created
		 * here but not started; Draw starts it.
		 */
		private void init()
		{
			bitmap = ReadBitmap(mContext, R.drawable.main_2_picture);
			bitmap_up = ReadBitmap(mContext, R.drawable.xuanwuba);
			
			bitmap_up_width = bitmap_up.getWidth();
			
			bitmap_main_1 = ReadBitmap(mContext, R.drawable.main_1);
			bitmap_main_2 = ReadBitmap(mContext, R.drawable.main_2);
			bitmap_main_3 = ReadBitmap(mContext, R.drawable.main_3);
			bitmap_main_4 = ReadBitmap(mContext, R.drawable.main_4);
			bitmap_main_1_Width = bitmap_main_1.getWidth();
			bitmap_main_1_Height = bitmap_main_1.getHeight();
			bitmap_main_2_Width = bitmap_main_2.getWidth();
			bitmap_main_2_Height = bitmap_main_2.getHeight();
			bitmap_main_3_Width = bitmap_main_3.getWidth();
			bitmap_main_3_Height = bitmap_main_3.getHeight();
			bitmap_main_4_Width = bitmap_main_4.getWidth();
			bitmap_main_4_Height = bitmap_main_4.getHeight();
			
			
			// Looping is set once here. The positive music button sets it again on each recreated
			// player.
			mMediaPlayer = MediaPlayer.create(this.mContext,R.raw.bgmusic); //加载音乐
			mMediaPlayer.setLooping(true);
			setmSoundPool(new SoundPool(2, AudioManager.STREAM_MUSIC, 100));
		}

		/**
		 * Maps the tap to an action through IsClick, reusing temp to hold the result. Cases 2 and
		 * 3 only queue handler messages, so their dialogs open after this method returns.
		 */
		public void UpdateEvent( int x, int y )
		{
			temp = IsClick(x, y);
			
			switch (temp)
			{
			case 1:
				mIsRunning = false;
				
               
				UUAppConnect.getInstance(mContext).getPoints(new UpdatePointListener() {
					
					@Override
					public void onSuccess(String unit, int totalpoints) {
						
						point=totalpoints;
						currentName=unit;					
					}
					
					@Override
					public void onError(String msg) {
						
					}
				});
				// Reads point as it currently stands. The getPoints listener registered just above
				// changes it only when its callback runs.
				if(point>0){
					UUAppConnect.getInstance(mContext).spendPoints(10, new UpdatePointListener() {
						
						@Override
						public void onSuccess(String unit, int totalpoints) {
							get_1=1;
						}
						
						@Override
						public void onError(String msg) {
							get_1=0;
						}
					});
					// The menu music is released before MenuActivity starts, and music_released
					// keeps Draw from restarting it if the surface is redrawn.
					mMediaPlayer.release();
					music_released = true;
					button_sound++;
					Intent intent = new Intent(MainActivity.this,
							MenuActivity.class);
					intent.putExtra("music_choose", choose_music);
					startActivity(intent);	
					
				}
				else{
					 Toast.makeText(getApplicationContext(),"您的积分不足，请点击sound按钮免费获取更多积分", Toast.LENGTH_SHORT).show();						
				}
				break;

			case 2:
			    handler_music.sendMessage(new Message());
			    // Runs before the queued message is handled, so dialog_show sees start_music
			    // already holding the pre-dialog choice.
			    start_music = choose_music;
				mIsRunning = false;
				break;

			case 3:
				handler_score.sendMessage(new Message());
				mIsRunning = false;
				break;

			// Releases the player and the SDK, then kills the process, so the break below is never
			// reached.
			case 4:
				mMediaPlayer.release();
				UUAppConnect.getInstance(mContext).exitSdk();  //释放SDK资源
				android.os.Process.killProcess(android.os.Process.myPid());
				break;

			default:
				break;
			}
		}
		
		private int get_1 = 0; 
		
		/**
		 * Returns 1 to 4 for the first rectangle containing the point, or 0. Each rectangle is the
		 * drawn bitmap shrunk by fixed insets. Button 1 is drawn at (170,110) and inset 20 on
		 * every side, so a 200x50 image accepts x 190 to 350 and y 130 to 160.
		 */
		private int IsClick( int x, int y )
		{
			int result = 0;

			if (x >= 190 && x <= (bitmap_main_1_Width + 170 - 20)
					&& y >= 130 && y <= (bitmap_main_1_Height + 110 - 20))
			{
				result = 1;
			} else if (x >= 205 && x <= (bitmap_main_2_Width + 170 - 35)
					&& y >= 180 && y <= (bitmap_main_2_Height + 160 - 20))
			{
				result = 2;
			} else if (x >= 190 && x <= (bitmap_main_3_Width + 170  - 40)
					&& y >= 230 && y <= (bitmap_main_3_Height + 210 - 20))
			{
				result = 3;
			} else if (x >= 210 && x <= (bitmap_main_4_Width + 170 - 35)
					&& y >= 280 && y <= (bitmap_main_4_Height + 260 - 20))
			{
				result = 4;
			}

			return result;
		}

		/**
		 * Paints the background, then the centred title, then the four buttons, each at x 170 and
		 * y 110, 160, 210 and 260. Later bitmaps cover earlier ones.
		 */
		private void Draw()
		{
			mCanvas.drawBitmap(bitmap, 0, 0, mpaint);
			
			// The title is centred by halving the spare width. A 400 px title on an 800 px screen
			// lands at x 200.
			mCanvas.drawBitmap(bitmap_up, (mScreenWidth - bitmap_up_width)/2, 5, mpaint);
			
			mCanvas.drawBitmap(bitmap_main_1, 190 - 20, 130 - 20, mpaint);
			mCanvas.drawBitmap(bitmap_main_2, 205 - 35, 180 - 20, mpaint);
			mCanvas.drawBitmap(bitmap_main_3, 190 - 20, 230 - 20, mpaint);
			mCanvas.drawBitmap(bitmap_main_4, 210 - 40, 280 - 20, mpaint);
			// After "no music" or a game the player is released, and the menu stays silent.
			if (!music_released) {
				mMediaPlayer.start();
				mMediaPlayer.setVolume(2.0f, 2.0f);
			}
		}

		/**
		 * RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so alpha is lost. The purgeable
		 * flags let older platforms drop the decoded pixels under memory pressure.
		 */
		private Bitmap ReadBitmap( Context context, int id )
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			/* 获取资源图片 */
			InputStream is = context.getResources().openRawResource(id);
			return BitmapFactory.decodeStream(is, null, opt);
		}

		@Override
		public void surfaceChanged( SurfaceHolder holder, int format,
				int width, int height )
		{

		}

		@Override
		public void surfaceCreated( SurfaceHolder holder )
		{
			// Each surface creation starts a new drawing thread, so returning to this activity
			// redraws the menu.
			mIsRunning = true;
			mthread = new Thread(this);
			mthread.start();
		}

		@Override
		public void surfaceDestroyed( SurfaceHolder holder )
		{
			// Only clears the flag. A thread still inside run stops on its next check, or at the
			// null canvas check.
			mIsRunning = false;
		}

		@Override
		public void run()
		{
			while (mIsRunning)
			{
				// Locks on the holder so lock, draw and post form one unit against other code
				// synchronizing on the same holder.
				synchronized (mSurfaceHolder)
				{
					mCanvas = mSurfaceHolder.lockCanvas(); // 获取整个SurfaceView的Canvas
					// No canvas: the surface was destroyed before this frame.
					if (mCanvas == null) {
						break;
					}
					Draw();
					mSurfaceHolder.unlockCanvasAndPost(mCanvas);
				}
				try
				{
					Thread.sleep(20);
					// The loop is turned off after the first frame, so each drawing thread paints
					// the menu once and exits.
					mIsRunning = false;
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Holds the two-stream SoundPool created in init. No sounds are loaded into it here.
		 */
		public void setmSoundPool( SoundPool mSoundPool )
		{
			this.mSoundPool = mSoundPool;
		}

		public SoundPool getmSoundPool()
		{
			return mSoundPool;
		}

		public void setMax2( int max2 )
		{
			this.max2 = max2;
		}

		public int getMax2()
		{
			return max2;
		}
		
		public void setMax1( int max1 )
		{
			this.max1 = max1;
		}

		public int getMax1()
		{
			return max1;
		}

		/**
		 * Plain setter. The two-row branch of dialog_show_score is its only caller here.
		 */
		public void setMax( int max )
		{
			this.max = max;
		}

		public int getMax()
		{
			return max;
		}
	}
}
