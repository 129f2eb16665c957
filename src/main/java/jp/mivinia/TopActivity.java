/*
 * Runs the home screen: a DrawerLayout holding a left menu list, a right search drawer fragment
 * and one container (R.id.fragment) into which every screen fragment is swapped, mostly through
 * showFragment or showFragmentNamed and often after popBackStackEntry has emptied the back stack.
 * Navigation requests come from page selection, menu taps, search results, notification intents
 * and pending triggers or audio. The transitionInProgress flag drops requests that arrive while
 * another is running. The pending trigger and audio fields are consumed and reset on resume, and
 * the static audioPlayer is created in onResume and released in onDestroy. A GalleryLoader is
 * created lazily, then started, stopped, shut down and saved by the gallery callbacks and the
 * lifecycle methods.
 */
package jp.mivinia;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnenix.ccsdk.CCSDK;
import com.velnelio.expo2015.DiversityActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.fenrenix.library.gcm.GcmRegistration;
import jp.co.fenrenix.library.gcm.PlayServicesStatus;
import jp.co.fenrenix.library.network.LogUtil;
import jp.co.dalratix.infosound.guide.GuideManager;
import jp.mivinia.archive.ArchiveSeasonsDetailFragment;
import jp.mivinia.archive.ArchiveTopFragment;
import jp.mivinia.archive.GalleryLoader;
import jp.mivinia.archive.GalleryResultListener;
import jp.mivinia.archive.GalleryView;
import jp.mivinia.archive.NavigationDrawerFragment;
import jp.mivinia.archive.SearchResultFragment;
import jp.mivinia.chameleon.CCAnalyzeFragment;
import jp.mivinia.common.ApiRequests;
import jp.mivinia.common.ApplicationSettings;
import jp.mivinia.common.CommonUtils;
import jp.mivinia.common.GcmRegistrar;
import jp.mivinia.common.ImageLoader;
import jp.mivinia.common.MenuItem2;
import jp.mivinia.common.UserIdStore;
import jp.mivinia.content.ContentsFragment;
import jp.mivinia.guide.MessageHandler;
import jp.mivinia.guide.SoundGuideManager;
import jp.mivinia.content2.ContentItem;
import jp.mivinia.diversity.DiversityManager;
import jp.mivinia.quiz.QuizTopFragment;
import jp.mivinia.restaurant.RestaurantTopFragment;
import jp.mivinia.salone.SaloneTopFragment;
import jp.mivinia.theater.RecommendedFinishFragment;
import jp.mivinia.theater.RecommendedFragment;

import org.json.JSONArray;

/**
 * ホーム画面
 */
public class TopActivity extends Activity implements ListView.OnItemClickListener, GalleryView,
		GalleryResultListener, TutorialNavigator, ContentController {

	/**
	 * ギャラリー読み込みのタイムアウトの単位(ミリ秒)
	 */
	private static final TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;

	/**
	 * 音声プレイヤー
	 */
	public static GuideManager audioPlayer = null;
	/**
	 * DrawerLayout
	 */
	private DrawerLayout drawerLayout;
	/**
	 * コンテンツ領域
	 */
	private LinearLayout fragmentContainer;
	/**
	 * 左スライド(メニューDrawer)
	 */
	private ListView leftDrawerList;
	/**
	 * 戻るボタン押下時のハンドラ
	 */
	protected SimpleCallback backPressHandler;

	/**
	 * 右スライド(検索Drawer)
	 */
	private NavigationDrawerFragment rightDrawerFragment;

	/**
	 * 左スライド(メニューDrawer)のアダプター
	 */
	private DrawerMenuAdapter drawerAdapter;

	/**
	 * Set at the start of onPageSelected, onItemClick and onResultsReceived and cleared at their
	 * end, so a request that arrives while it is true is dropped; archive case 5 of onPageSelected
	 * leaves it set until handlePendingTriggerAfterError clears it.
	 */
	boolean transitionInProgress = false;
	/**
	 * Consumed by handlePendingTrigger, which sets all three pending fields back to null/null/0
	 * whichever branch ran, so each value is acted on at most once.
	 */
	String pendingTrigger = null;
	/**
	 * onResume only looks at this when pendingTrigger is empty, so a pending trigger takes
	 * precedence; the id and pendingPosition are handed to audioPlayer.play by handlePendingAudio.
	 */
	String pendingAudioId = null;
	int pendingPosition;
	DiversityActivity diversityActivity = null;
	/**
	 * Set true just before the TRIGGER0002 path launches DiversityActivity and set false again by
	 * syncDiversity.
	 */
	boolean diversityPending = false;

	/**
	 * 利用規約を表示済みか
	 */
	private boolean termsShown = false;

	/**
	 * ギャラリーのローダ
	 */
	private GalleryLoader galleryLoader = null;

	/**
	 * Registered on the Application in onCreate and unregistered in onDestroy, so it receives
	 * lifecycle events for every activity of the app, including DiversityActivity, for as long as
	 * this activity lives.
	 */
	private DiversityLifecycleCallbacks lifecycleCallbacks = new TopDiversityCallback(this);

	/**
	 * 音声関連のハンドリングを行うリスナー
	 */
	MessageHandler audioListener = new TopMessageHandler(this);

	/**
	 * FragmentTransactionをaddToBackStack付きで実行する
	 *
	 * @param fragment フラグメント
	 */
	private void showFragment(final Fragment fragment) {
		// Replaces whatever the container holds and records an unnamed back-stack entry, so Back
		// restores the previous fragment; the order of addToBackStack and replace does not matter
		// within one transaction.
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.replace(R.id.fragment, fragment);
		transaction.commit();
	}

	/**
	 * FragmentTransactionをaddToBackStack付きで実行する
	 *
	 * @param fragment フラグメント
	 * @param name     BackStackに積むエントリの名前
	 */
	private void showFragmentNamed(final Fragment fragment, final String name) {
		// The name is what FragmentManager.popBackStack(String, int) matches against; here it is
		// always "quiz_top" for the quiz screen.
		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment, fragment);
		transaction.addToBackStack(name);
		transaction.commit();
	}

	/**
	 * プッシュ通知に関連する処理のハンドリングを行う
	 *
	 * @param intent プッシュ通知で受け取ったIntent
	 */
	private void handleNotificationIntent(final Intent intent) {
		// Only type 1 (terms) and type 2 (season event) do anything; a missing extra reads as 0
		// and is ignored.
		LogUtil.logLocation();

		if (intent != null) {
			// The default of 0 means an intent without "notification_type" falls to the default
			// branch.
			int type = intent.getIntExtra("notification_type", 0);

			switch (type) {
				case 1:
					// 同意前であれば、利用規約遷移を行う
					if (!ApplicationSettings.isContinuationTermsUse(this.getApplicationContext()) &&
							!termsShown && !"A32".equals(UserIdStore.getViewCode())) {
						// Shown only if the terms are not yet agreed, no terms fragment has been
						// pushed since the last onCreate or onResume (termsShown), and the current
						// view code is not "A32".
						showTermsFragment();
					}
					break;
				case 2:
					String eventId = intent.getStringExtra("seasons_event_id");
					if (!CommonUtils.isEmpty(eventId)) {
						// Season情報
						popBackStackEntry();
						showFragment(ArchiveSeasonsDetailFragment.newInstance(eventId, "A22-P"));
					}
					break;
				default:
					// プッシュ通知とみなされないので無視する
					break;
			}
		}
	}

	/**
	 * 指定した音声が再生済みであれば再生済みの登録をクリアし、BackStackを戻す
	 *
	 * @param audioId 音声ID
	 */
	final void resetPlayedAudio(final String audioId) {
		LogUtil.logLocation();

		// clearPlayed wipes every played id, not just audioId, but only when audioId is among
		// them; the back stack is popped in either case.
		if (UserIdStore.isPlayed(audioId)) {
			UserIdStore.clearPlayed();
		}
		this.popBackStackEntry();
	}

	/**
	 * BackStackの先頭のエントリまでpopする
	 */
	final void popBackStackEntry() {
		LogUtil.logLocation();

		FragmentManager manager = this.getFragmentManager();
		if (manager != null && manager.getBackStackEntryCount() > 0) {
			// Popping the oldest entry inclusively removes every entry and returns to the
			// TopFragment that onCreate added without a back-stack entry. popBackStack is queued,
			// so a transaction committed right after it runs after the pop and ends up on top of
			// an empty stack.
			FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(0);
			if (entry != null) {
				manager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	/**
	 * アプリ全体設定をもとに、音声の再生を切り替える
	 */
	final void syncAudioPlayback() {
		LogUtil.logLocation();

		// Requires audioPlayer to be non-null; onResume assigns it before calling here. With the
		// setting on, checkAudio runs only if nothing is playing; with it off, both the player and
		// the audio are stopped.
		if (ApplicationSettings.isInfosoundSetting(this.getApplicationContext())) {
			if (!audioPlayer.isAudioPlaying()) {
				audioPlayer.checkAudio();
			}
		} else {
			if (audioPlayer.isPlayerPlaying()) {
				audioPlayer.stopPlayer();
			}
			if (audioPlayer.isAudioPlaying()) {
				audioPlayer.stop();
			}
		}
	}

	/**
	 * termsShown is set before the transaction, so a notification handled later in the same resume
	 * cycle does not push a second terms fragment; onCreate and onResume reset it to false.
	 */
	private void showTermsFragment() {
		LogUtil.logLocation();
		// 即時反映のため変数をセット
		this.termsShown = true;
		// 利用規約遷移
		this.showFragment(ContinuationTermsUseFragment.newInstance());
	}


	/**
	 * 待ち状態のトリガーに応じて画面遷移などを行う
	 */
	final void handlePendingTrigger() {
		// Of the five known trigger ids, each of the first four acts only the first time: if the
		// id is not yet played, it navigates unless the current view code is excluded, then marks
		// the id played and stops the player. TRIGGER0005 also writes its theater flags on every
		// call. An unknown id only resets the pending fields.
		LogUtil.logLocation();

		final Context context = this.getApplicationContext();
		if ("TRIGGER0001".equals(this.pendingTrigger)) {
			// isPlayed makes the trigger fire once until something calls UserIdStore.clearPlayed
			// (resetPlayedAudio, guide replay in onPageSelected, or onDestroy).
			if (!UserIdStore.isPlayed(this.pendingTrigger)) {
				// 該当画面を表示中でない場合のみ
				if (!UserIdStore.isViewCode("A07-A01") && !UserIdStore.isViewCode("A07-Y") &&
						!UserIdStore.isViewCode("A24") && !UserIdStore.isViewCode("A25") &&
						!UserIdStore.isViewCode("A34-A07") && !UserIdStore.isViewCode("A35-A25") &&
						!UserIdStore.isViewCode("A35-A34-A07")) {
					// 遷移
					this.popBackStackEntry();
					// When the current view code matches any listed code, navigation is skipped
					// but the trigger is still marked played and the player still stopped.
					this.showFragmentNamed(QuizTopFragment.newInstance("A07-Y"),
							"quiz_top");
				}

				// 音声再生済みに登録
				UserIdStore.addPlayed(this.pendingTrigger);
				if (TopActivity.audioPlayer.isPlayerPlaying()) {
					TopActivity.audioPlayer.stopPlayer();
				}
			}
		} else if ("TRIGGER0002".equals(this.pendingTrigger)) {
			if (!UserIdStore.isPlayed(this.pendingTrigger)) {
				// Set before the activity starts so syncDiversity, reached once the diversity
				// screen is created, can tell that this launch came from a trigger.
				diversityPending = true;

				// 音声再生済みに登録
				UserIdStore.addPlayed(this.pendingTrigger);
				if (TopActivity.audioPlayer.isPlayerPlaying()) {
					TopActivity.audioPlayer.stopPlayer();
				}


				UserIdStore.setViewCode("B01-Y");

				ApiRequests apiRequests = new ApiRequests();
				apiRequests.sendAccessLog(context, null, null);
				// Flag raised here and lowered in onResume when this activity comes back to the
				// foreground.
				ApplicationSettings.setDiversityLaunching(context, true);

				// BackStackを戻してからダイバーシティ画面を起動する
				this.popBackStackEntry();
				this.startActivity(new Intent(this.getApplicationContext(),
						DiversityActivity.class));
			}
		} else if ("TRIGGER0003".equals(this.pendingTrigger)) {
			if (!UserIdStore.isPlayed(this.pendingTrigger)) {
				// 該当画面を表示中でない場合のみ
				if (!UserIdStore.isViewCode("A02-A01") && !UserIdStore.isViewCode("A02-Y")) {
					// 遷移
					this.popBackStackEntry();
					this.showFragment(ContentsFragment.newInstance("A02-Y", (String) null));
				}

				// 音声再生済みに登録
				UserIdStore.addPlayed(this.pendingTrigger);
				if (TopActivity.audioPlayer.isPlayerPlaying()) {
					TopActivity.audioPlayer.stopPlayer();
				}
			}
		} else if ("TRIGGER0004".equals(this.pendingTrigger)) {
			if (!UserIdStore.isPlayed(this.pendingTrigger)) {
				// 該当画面を表示中でない場合のみ
				if (!UserIdStore.isViewCode("A03-A01") && !UserIdStore.isViewCode("A03-Y")) {
					// 遷移
					this.popBackStackEntry();
					this.showFragment(RecommendedFragment.newInstance("A03-Y"));
				}

				// 音声再生済みに登録
				UserIdStore.addPlayed(this.pendingTrigger);
				if (TopActivity.audioPlayer.isPlayerPlaying()) {
					TopActivity.audioPlayer.stopPlayer();

				}
			}
		} else if ("TRIGGER0005".equals(this.pendingTrigger)) {
			// These three calls run each time TRIGGER0005 arrives, even when its audio was already
			// played; only the navigation and the played mark are once-only.
			ApplicationSettings.setDisplayTheaterEnd(context, true);
			ApplicationSettings.notifyTheaterFinished(context);
			ApplicationSettings.setTheaterFinished(context, true);

			if (!UserIdStore.isPlayed(this.pendingTrigger)) {
				// 該当画面を表示中でない場合のみ
				if (!UserIdStore.isViewCode("A13-A01") && !UserIdStore.isViewCode("A13-Y")) {
					// 遷移
					this.popBackStackEntry();
					this.showFragment(RecommendedFinishFragment.newInstance("A13-Y"));
				}

				// 音声再生済みに登録
				UserIdStore.addPlayed(this.pendingTrigger);
				if (TopActivity.audioPlayer.isPlayerPlaying()) {
					TopActivity.audioPlayer.stopPlayer();
				}
			}
		}
		// Reset after every branch, including an unknown id, so a stale trigger cannot run again
		// on the next onResume.
		this.pendingTrigger = null;
		this.pendingAudioId = null;
		this.pendingPosition = 0;
	}

	/**
	 * 待ち状態の音声を再生します
	 */
	final void handlePendingAudio() {
		LogUtil.logLocation();

		// Plays only unplayed ids: it switches to AudioFragment unless the view code is already
		// "A12", marks the id played before calling play, and starts at pendingPosition. An id
		// that was already played just clears the pending state.
		if (!UserIdStore.isPlayed(this.pendingAudioId)) {
			// 該当画面を表示中でない場合のみ
			if (!UserIdStore.isViewCode("A12")) {
				// 遷移
				this.popBackStackEntry();
				this.showFragment(AudioFragment.newInstance());
			}

			// 音声再生済みに登録
			UserIdStore.addPlayed(this.pendingAudioId);
			// 音声再生
			TopActivity.audioPlayer.play(this.pendingAudioId, this.pendingPosition);
		}
		this.pendingTrigger = null;
		this.pendingAudioId = null;
		this.pendingPosition = 0;
	}

	/**
	 * アーカイブ利用不可のアラートを閉じた後、遷移中フラグを解除し待ち状態のトリガーを処理する
	 */
	final void handlePendingTriggerAfterError() {
		LogUtil.logLocation();

		// onPageSelected leaves transitionInProgress set while the archive alert is shown. The
		// alert's button clears it, so later selections are handled again.
		this.transitionInProgress = false;
		// Only a pending trigger is handled here; a pending audio id waits for the next onResume.
		if (!CommonUtils.isEmpty(this.pendingTrigger)) {
			this.handlePendingTrigger();
		}
	}

	/**
	 * トリガーから起動したダイバーシティ画面の生成後、待ち状態を解除し未送信のダイバーシティ情報を登録する
	 */
	final void syncDiversity() {
		LogUtil.logLocation();

		// Cleared here, so a diversity screen opened later from the menu keeps its own view code.
		this.diversityPending = false;
		DiversityManager.registerDiversity(this.getApplicationContext());
	}


	@Override
	public final void onLoad() {
		// DrawerLayoutのDrawerLockModeを「施錠しない」にする
		if (this.drawerLayout != null) {
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		// コンテンツ領域を前面に出す
		if (this.fragmentContainer != null) {
			this.fragmentContainer.bringToFront();
		}

		// 右スライドのDrawerを中央寄せにする
		if (this.rightDrawerFragment != null) {
			// The right drawer's params come from and go back to the fragment; onLoad does not
			// bring that drawer to front, so the container and then the left list, brought forward
			// afterwards, stack above it.
			DrawerLayout.LayoutParams params = this.rightDrawerFragment.getDrawerLayoutParams();
			params.gravity = Gravity.CENTER;
			this.rightDrawerFragment.setDrawerLayoutParams(params);
		}

		// 左スライドのDrawerを前面に出し左寄せにする
		if (this.leftDrawerList != null) {
			this.leftDrawerList.bringToFront();
			DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) this.leftDrawerList.getLayoutParams();
			params.gravity = Gravity.LEFT;
			this.leftDrawerList.setLayoutParams(params);
		}
	}

	/**
	 * DrawerのLockModeを変更する
	 *
	 * @param lockMode DrawerLockMode
	 */
	@Override
	public final void onError(final int lockMode) {
		// DrawerLayoutのDrawerLockModeを変更する
		if (this.drawerLayout != null) {
			// For any mode other than LOCK_MODE_UNLOCKED only the lock mode changes and both
			// drawers keep the gravity set by the last onLoad or onReset.
			this.drawerLayout.setDrawerLockMode(lockMode);
		}

		if (lockMode == DrawerLayout.LOCK_MODE_UNLOCKED) {
			// 左スライドのDrawerを前面に出し左寄せにする
			if (this.leftDrawerList != null) {
				this.leftDrawerList.bringToFront();
				DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) this.leftDrawerList.getLayoutParams();
				params.gravity = Gravity.LEFT;
				this.leftDrawerList.setLayoutParams(params);
			}

			// 右スライドのDrawerを前面に出し右寄せにする
			if (this.rightDrawerFragment != null) {
				// The left list is brought forward first and the right drawer last, so the search
				// drawer ends up on top.
				this.rightDrawerFragment.bringToFront();
				DrawerLayout.LayoutParams params = this.rightDrawerFragment.getDrawerLayoutParams();
				params.gravity = Gravity.RIGHT;
				this.rightDrawerFragment.setDrawerLayoutParams(params);
			}
		}
	}

	/**
	 * A second result list that arrives while the flag is set is dropped; the flag is set and
	 * cleared within this call.
	 */
	@Override
	public final void onResultsReceived(final List list) {
		if (!this.transitionInProgress) {
			this.transitionInProgress = true;

			// On the result screen ("A20") the last entry is popped before the new one is added,
			// so repeated searches replace the previous result instead of stacking; the pop is
			// queued and runs before this commit.
			if (UserIdStore.isViewCode("A20")) {
				// Fragment情報取得
				FragmentManager manager = this.getFragmentManager();

				// 最後の履歴を戻す
				manager.popBackStack();

				// Fragment処理
				FragmentTransaction transaction = manager.beginTransaction();
				// Fragment再追加
				transaction.addToBackStack(null);
				transaction.replace(R.id.fragment, SearchResultFragment.newInstance(list));
				transaction.commit();
			} else {
				this.showFragment(SearchResultFragment.newInstance(list));
			}
			this.transitionInProgress = false;
		}
	}

	/**
	 * 戻るボタン押下時のハンドラを設定します
	 *
	 * @param handler 処理
	 */
	public final void setBackPressHandler(final SimpleCallback handler) {
		// While a handler is set, onBackPressed delegates to it entirely; passing null restores
		// drawer closing and the default Back.
		this.backPressHandler = handler;
	}

	@Override
	public final void onReset() {
		// DrawerLayoutのDrawerLockModeを「施錠しない」にする
		if (this.drawerLayout != null) {
			// Unlocks all edges first; the left edge is then locked closed below, and that later
			// call overrides this one for the left drawer only, so only the search drawer can be
			// opened.
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}

		// コンテンツ領域を前面に出す
		if (this.fragmentContainer != null) {
			this.fragmentContainer.bringToFront();
		}

		// 左スライドのDrawerを無効にする (a centred drawer would count as a second one on the right
		// edge beside the search drawer, which DrawerLayout refuses: it stays left, locked closed)
		if (this.leftDrawerList != null) {
			DrawerLayout.LayoutParams leftParams = (DrawerLayout.LayoutParams) this.leftDrawerList.getLayoutParams();
			leftParams.gravity = Gravity.LEFT;
			this.leftDrawerList.setLayoutParams(leftParams);
			this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
		}

		// 右スライドのDrawerを前面に出し右寄せにする
		if (this.rightDrawerFragment != null) {
			this.rightDrawerFragment.bringToFront();
			DrawerLayout.LayoutParams rightParams = this.rightDrawerFragment.getDrawerLayoutParams();
			rightParams.gravity = Gravity.RIGHT;
			this.rightDrawerFragment.setDrawerLayoutParams(rightParams);
		}
	}

	@Override
	public final void onPageSelected(final int index) {
		LogUtil.logLocation();

		// Indexes 1 to 9 select a screen, and any other index does nothing. locked stays false
		// except when the archive alert is shown, so the flag normally clears before returning.
		if (!this.transitionInProgress) {
			this.transitionInProgress = true;
			final Context applicationContext = this.getApplicationContext();
			boolean locked = false;

			switch (index) {
				case 1:
					// ダイバーシティ画面
					UserIdStore.setViewCode("B01-A01");

					// The diversity screen is started without popping the back stack, unlike the
					// TRIGGER0002 path; the view code "B01-A01" set here is turned back into "A01"
					// by onResume when this activity returns.
					if (TopActivity.audioPlayer.isPlayerPlaying()) {
						TopActivity.audioPlayer.stopPlayer();
					}

					ApiRequests apiRequests = new ApiRequests();
					apiRequests.sendAccessLog(applicationContext, null, null);
					ApplicationSettings.setDiversityLaunching(applicationContext, true);

					Intent intent = new Intent(applicationContext, DiversityActivity.class);
					this.startActivity(intent);
					break;
				case 2:
					// ガイド音声が再生済みであればクリアする
					if (UserIdStore.isPlayed("GUIDE0001") ||
							UserIdStore.isPlayed("GUIDE0002")) {
						UserIdStore.clearPlayed();
					}
					this.showFragment(ContentsFragment.newInstance("A02-A01", (String) null));
					break;
				case 3:
					LogUtil.logLocation();
					// シアター(終了画面/おすすめ会場)
					boolean isShowTheaterFinishedPage = CommonUtils.getBoolean(
							applicationContext, "is_display_theater_end");
					if (isShowTheaterFinishedPage) {
						// シアター終了画面
						this.showFragment(RecommendedFinishFragment.newInstance("A13-A01"));
					} else {
						// おすすめ会場
						this.showFragment(RecommendedFragment.newInstance("A03-A01"));
					}
					break;
				case 4:
					// レストラン
					this.showFragment(RestaurantTopFragment.newInstance("A04-A01"));
					break;
				case 5:
					// アーカイブ
					// 利用可能な場合のみ遷移
					if (ApplicationSettings.isDiversityFinished(applicationContext) ||
							ApplicationSettings.isTheaterFinished(applicationContext) ||
							ApplicationSettings.isContinuationTermsUse(applicationContext) ||
							ApplicationSettings.isRecipeFetched(applicationContext) ||
							ApplicationSettings.isCcContentsFetched(applicationContext)) {
						this.showFragment(ArchiveTopFragment.newInstance());
					} else {
						CommonUtils.showMessage(this,
								this.getString(R.string.alert_message_collection_desabled), new TopDialogClickListener(this));
						// ここでは遷移中フラグを解除しない
						locked = true;
					}
					break;
				case 6:
					// クイズ
					this.showFragmentNamed(QuizTopFragment.newInstance("A07-A01"), "quiz_top");
					break;
				case 7:
					// サロン
					this.showFragment(SaloneTopFragment.newInstance());
					break;
				case 8:
					this.showFragment(CCAnalyzeFragment.newInstance());
					break;
				case 9:
					// 外部URLをブラウザで表示
					String token = CommonUtils.getCategory(this);
					if (!CommonUtils.isEmpty(token)) {
						String previousViewCode = UserIdStore.getViewCode();
						UserIdStore.setViewCode("E04");
						ApiRequests apiRequest = new ApiRequests();
						apiRequest.sendAccessLog(this.getApplicationContext(), "", token);
						Uri uri = Uri.parse(token);
						Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
						this.startActivity(viewIntent);
						UserIdStore.setViewCode(previousViewCode);
					} else {
						CommonUtils.loadUrlList(this, new TopUrlCallback(this, this));
					}
					break;
				default:
					break;
			}
			if (!locked) {
				this.transitionInProgress = false;
			}
		}
	}

	/**
	 * アイテムをセット
	 *
	 * @param items 中身
	 */
	@Override
	public final void setItems(final List items) {
		LogUtil.logLocation();
		// With no loader, the items are dropped. Otherwise they are stored as one JSON string in
		// the loader's context and the gallery index is reset, so display starts from the first
		// item again.
		if (this.galleryLoader != null) {
			GalleryLoader loader = this.galleryLoader;
			LogUtil.logLocation();
			JSONArray array = ContentItem.toJsonArray(items);
			CommonUtils.setProcessedGalleryContents(loader.context, array.toString());
			CommonUtils.resetGalleryContentsIndex(loader.context);
		}
	}

	/**
	 * ドロワを閉じる
	 */
	@Override
	public final void onRelease() {
		LogUtil.logLocation();
		// Both states are read before any drawer is closed; each open drawer is closed
		// independently.
		boolean leftOpen = this.drawerLayout != null && this.drawerLayout.isDrawerOpen(this.leftDrawerList);
		boolean rightOpen = this.rightDrawerFragment != null && this.rightDrawerFragment.isDrawerOpen();
		if (leftOpen) {
			this.drawerLayout.closeDrawer(this.leftDrawerList);
		}
		if (rightOpen) {
			this.rightDrawerFragment.closeDrawer();
		}
	}

	@Override
	public final boolean isReady() {
		LogUtil.logLocation();

		// True when either drawer is open; false also when the layout or fragment is missing.
		if (this.drawerLayout != null && this.drawerLayout.isDrawerOpen(this.leftDrawerList)) {
			return true;
		}
		if (this.rightDrawerFragment != null && this.rightDrawerFragment.isDrawerOpen()) {
			return true;
		}
		return false;
	}

	/**
	 * 検索欄をクリアします
	 */
	@Override
	public final void onClose() {
		LogUtil.logLocation();

		if (this.rightDrawerFragment != null) {
			this.rightDrawerFragment.clearSearchView();
		}
	}

	@Override
	public final void onFinish() {
		LogUtil.logLocation();
		// Only the left drawer's state is read; the method toggles it, setting view code "A01" on
		// close and "A08" on open. drawerLayout must be non-null, which holds after onCreate.
		boolean isOpenedBoth =
				this.drawerLayout.isDrawerOpen(this.leftDrawerList);

		if (isOpenedBoth) {
			this.drawerLayout.closeDrawer(this.leftDrawerList);
			UserIdStore.setViewCode("A01");
		} else {
			this.drawerLayout.openDrawer(this.leftDrawerList);
			UserIdStore.setViewCode("A08");
		}
	}

	@Override
	public final void onSkip() {
		LogUtil.logLocation();
		// Redraws the left menu rows from DrawerMenu.menuItems and refreshes the search drawer's
		// text; null parts are skipped.
		if (this.drawerAdapter != null) {
			this.drawerAdapter.notifyDataSetChanged();
		}
		if (this.rightDrawerFragment != null) {
			this.rightDrawerFragment.refreshText();
		}
	}

	@Override
	public final boolean isBusy() {
		LogUtil.logLocation();

		// A running loader is stopped, saved and shut down before init starts it over. Init gets
		// 10000 with MILLISECONDS, which is ten seconds, the same as the 10L SECONDS in onCreate.
		// The return value is init's result.
		if (this.galleryLoader == null) {
			this.galleryLoader = new GalleryLoader();
		}
		Context context = this.getApplicationContext();
		if (this.galleryLoader.isReady()) {
			this.galleryLoader.stop();
			this.galleryLoader.save(context);
			this.galleryLoader.shutdown();
		}
		Resources resources = this.getResources();
		return this.galleryLoader.init(context, 10000L, TopActivity.timeoutUnit,
				resources.getDimension(R.dimen.width_gallery_thumbnail),
				resources.getDimension(R.dimen.height_gallery_thumbnail));
	}

	@Override
	public final void showProgress() {
		LogUtil.logLocation();

		if (this.galleryLoader == null) {
			this.galleryLoader = new GalleryLoader();
		}

		// init runs only for a loader that is not ready, and its result is ignored, so start is
		// called even when that init returns false.
		if (!this.galleryLoader.isReady()) {
			Resources resources = this.getResources();
			this.galleryLoader.init(this.getApplicationContext(), 10000L,
					TopActivity.timeoutUnit,
					resources.getDimension(R.dimen.width_gallery_thumbnail),
					resources.getDimension(R.dimen.height_gallery_thumbnail));
		}

		this.galleryLoader.start();
	}

	@Override
	public final void hideProgress() {
		LogUtil.logLocation();

		// Only stops the loader; the object is kept, so a later showProgress can restart it
		// without a new init.
		if (this.galleryLoader != null) {
			this.galleryLoader.stop();
		}
	}

	@Override
	public final void refresh() {
		LogUtil.logLocation();

		// Shuts the loader down but keeps the reference; isBusy and showProgress reuse it and call
		// init again.
		if (this.galleryLoader != null) {
			this.galleryLoader.shutdown();
		}
	}

	/**
	 * ギャラリーのローダの状態を返す
	 *
	 * @return ローダの状態(ローダが無い場合はfalse)
	 */
	@Override
	public final boolean isEmpty() {
		LogUtil.logLocation();

		boolean result = false;
		if (this.galleryLoader != null) {
			GalleryLoader loader = this.galleryLoader;
			LogUtil.logLocation();
			// Reads the loader's ready field directly; false when no loader exists yet.
			result = loader.ready;
		}
		return result;
	}

	@Override
	public final int getSelectedPosition() {
		LogUtil.logLocation();

		// Returns the number of displayed items, e.g. 12 loaded items give 12; 0 when there is no
		// loader or its list is null.
		int result = 0;
		if (this.galleryLoader != null) {
			GalleryLoader loader = this.galleryLoader;
			LogUtil.logLocation();
			if (loader.displayContents != null) {
				result = loader.displayContents.size();
			}
		}
		return result;
	}

	@Override
	public final List getItems() {
		LogUtil.logLocation();

		List list = null;
		if (this.galleryLoader != null) {
			GalleryLoader loader = this.galleryLoader;
			LogUtil.logLocation();
			// A fresh list is returned, so the caller's changes never touch the loader's list;
			// null with no loader, empty when the loader holds nothing.
			list = loader.displayContents == null ? new ArrayList<>() : new ArrayList<>(loader.displayContents);
		}
		return list;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		LogUtil.logLocation();

		switch (requestCode) {
			case 101:
				// For request 101, only RESULT_CANCELED with Play services reported AVAILABLE
				// leads to GCM registration; any other result for 101 does nothing.
				Context context = this.getApplicationContext();
				if (resultCode == Activity.RESULT_CANCELED) {
					if (PlayServicesStatus.AVAILABLE == GcmRegistration.getAvailability(context)) {
						GcmRegistrar.register(context);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// A set handler takes priority. Otherwise an open left drawer is closed first, and only
		// then does the default Back pop the stack or finish; the right drawer is not checked
		// here.
		if (this.backPressHandler != null) {
			this.backPressHandler.onDone();
		} else {
			boolean isOpenedLeft =
					this.drawerLayout.isDrawerOpen(this.leftDrawerList);
			if (isOpenedLeft) {
				this.drawerLayout.closeDrawer(this.leftDrawerList);
			} else {
				super.onBackPressed();
			}
		}
	}

	@SuppressWarnings("ResourceType")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before any view exists, so callbacks fire even for activities started during
		// the rest of onCreate.
		this.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);

		this.setContentView(R.layout.activity_main);

		this.fragmentContainer = (LinearLayout) this.findViewById(R.id.fragment);

		// get DrawerLayout
		this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);

		this.drawerAdapter = new DrawerMenuAdapter(this, DrawerMenu.menuItems);
		this.leftDrawerList = (ListView) this.findViewById(R.id.left_drawer);
		this.leftDrawerList.setAdapter(this.drawerAdapter);
		this.leftDrawerList.setOnItemClickListener(this);

		// 右スライドのDrawerをFragmentとして登録
		this.rightDrawerFragment = (NavigationDrawerFragment)
				this.getFragmentManager().findFragmentById(R.id.right_drawer);
		this.rightDrawerFragment.setUp(R.id.right_drawer,
				(DrawerLayout) this.findViewById(R.id.drawer_layout));


		FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
		// Added without a back-stack entry, so it is the base that popBackStackEntry returns to,
		// and Back on it finishes the activity.
		transaction.replace(R.id.fragment, TopFragment.newInstance());
		transaction.commit();

		// 利用規約表示判断のフラグをセット
		this.termsShown = false;

		LogUtil.logLocation();
		LogUtil.logLocation();
		CCSDK.initTrialAnalysis();

		LogUtil.logLocation();
		if (!GcmRegistration.isConfigured()) {
			((MilanoExpoJapanApplication) this.getApplication()).registerGcm();
		}

		Intent intent = this
				.getIntent();
		// A "from_self" intent goes only to notification handling and skips the whole GCM, gallery
		// and terms startup path below.
		if (intent != null && intent.getBooleanExtra("from_self", false)) {
			this.handleNotificationIntent(intent);
		} else {
			Context applicationContext = this.getApplicationContext();
			if (ApplicationSettings.isContinuationTermsUse(applicationContext)) {
				GcmRegistrar.register(this);

				LogUtil.logLocation();

				// 継続利用同意の送信が成功済みか
				boolean isContinuousUseAgreed = CommonUtils.getBoolean(
						applicationContext, "is_setting_continuous_use_agreed_at_success");
				// The settings request is sent on each launch until the stored flag
				// "is_setting_continuous_use_agreed_at_success" reads true.
				if (!isContinuousUseAgreed) {
					// 未送信の場合は設定値をAPIリクエスト
					new ApiRequests().updateUserSettings(null, applicationContext, new TopSyncCallback(this, applicationContext), null, null, true, null);
				}
				if (galleryLoader == null) {
					galleryLoader = new GalleryLoader();
				}
				Resources resources = this.getResources();
				// The loader starts only if init succeeds; ten seconds matches the 10000 ms used
				// by isBusy and showProgress.
				if (galleryLoader.init(applicationContext, 10L, TimeUnit.SECONDS,
						resources.getDimension(R.dimen.width_gallery_thumbnail),
						resources.getDimension(R.dimen.height_gallery_thumbnail))) {
					galleryLoader.start();
				}
			} else {
				LogUtil.logLocation();
				boolean isMuseumRetreat = CommonUtils.getBoolean(
						applicationContext, "is_museum_retreat");
				// With the stored "is_museum_retreat" flag true, the terms are shown at once and
				// the three-hour and countdown checks are skipped.
				if (isMuseumRetreat) {
					this.showTermsFragment();
				} else {
					LogUtil.logLocation();
					// 最後に音声を受信してから3時間以上経過しているか
					long receiveSoundTime = CommonUtils.getLong(
							applicationContext, "receive_sound_recent_time");
					// 10800 * 1000 is 10,800,000 ms, which is three hours. The product still fits
					// in an int, so no long suffix is needed. A stored time of zero or less always
					// passes this test, so it resets the visit state and shows the terms. So does a
					// missing one (Long.MIN_VALUE): the hours are taken from now, which can't overflow.
					if ((System.currentTimeMillis() - 10800 * 1000) > receiveSoundTime) {
						ApplicationSettings.resetVisitState(applicationContext);
						// 利用規約表示
						this.showTermsFragment();
					}

					// 初回起動カウントダウンのフラグがオフであれば、カウントダウンを開始
					LogUtil.logLocation();
					// Scheduled only when the countdown flag is off and the stored receive time is
					// negative; setting the flag afterwards keeps later launches from scheduling
					// it again.
					if (!CommonUtils.getBoolean(
							applicationContext, "first_launch_countdown_flag")
							&& receiveSoundTime < 0) {
						// カウントダウン開始
						((MilanoExpoJapanApplication) this.getApplication()).scheduleRetreatAlarm(
								this.getApplicationContext(), 5);

						// 初回起動カウントダウンオン
						LogUtil.logLocation();
						CommonUtils.putBoolean(
								applicationContext, "first_launch_countdown_flag", true);
					}
				}
			}
		}
	}

	/**
	 * メニュー生成(＝各画面の状態に合わせてメニューを追加します)
	 *
	 * @param menu メニュー
	 * @return true
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		LogUtil.logLocation();

		// The search icon appears only for view codes "A20" and "A19". It is added with id
		// Menu.NONE (0), the case onOptionsItemSelected routes to the right drawer, and the
		// drawer's visibility follows the same test.
		if (UserIdStore.isViewCode("A20") || UserIdStore.isViewCode("A19")) {
			// 検索画面、結果画面の場合は検索メニューを追加
			this.rightDrawerFragment.setVisibility(true);
			MenuItem itemSearch = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "MENU");
			itemSearch.setIcon(R.drawable.insert_milano_search);
			itemSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			this.rightDrawerFragment.setVisibility(false);
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		LogUtil.logLocation();

		super.onDestroy();

		// Both audio singletons are released and nulled, so the next onResume creates and inits a
		// new player through SoundGuideManager.getGuideManager.
		if (TopActivity.audioPlayer != null) {
			TopActivity.audioPlayer.release();
		}
		TopActivity.audioPlayer = null;
		if (SoundGuideManager.instance != null) {
			SoundGuideManager.instance.release();
		}
		SoundGuideManager.instance = null;
		this.audioListener = null;
		// The view code, played ids and pending fields are cleared so a new instance of this
		// activity starts with no stale triggers or audio.
		UserIdStore.setViewCode(null);
		UserIdStore.clearPlayed();
		this.pendingTrigger = null;
		this.pendingAudioId = null;
		this.pendingPosition = 0;

		MilanoExpoJapanApplication application = (MilanoExpoJapanApplication) this.getApplication();
		application.clearCache();

		ImageLoader.clearAll();

		this.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);

		// Saved after shutdown has waited for the worker, which may still be adding completed ids;
		// shutdown leaves the loaded items in place.
		if (this.galleryLoader != null) {
			this.galleryLoader.stop();
			this.galleryLoader.shutdown();
			this.galleryLoader.save(this.getApplicationContext());
		}
	}

	/**
	 * 左スライドメニューのアイテムタップ時の処理
	 *
	 * @param parent   親クラス
	 * @param view     レイアウト
	 * @param position 番号(0～)
	 * @param id       アイテムの識別子
	 */
	@Override
	public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		LogUtil.logLocation();

		// position indexes DrawerMenu.menuItems, the same list the adapter shows. Types 1 to 3 and
		// 5 to 8 open a screen; any other type, including 4, closes the drawer and shows nothing.
		if (!this.transitionInProgress) {
			this.transitionInProgress = true;

			// メニュードロワを閉じる
			this.drawerLayout.closeDrawer(this.leftDrawerList);

			MenuItem2 item = (MenuItem2) DrawerMenu.menuItems.get(position);
			// Fragment 遷移
			switch (item.type) {
				case 1:
					// 設定画面
					this.showFragment(SettingFragment.newInstance());
					break;
				case 2:
					// 利用規約
					this.showFragment(UserPolicyFragment.newInstance());
					break;
				case 3:
					// 使い方
					this.showFragment(TutorialFragment.newInstance());
					break;
				case 5:
					// プライバシーポリシー
					this.showFragment(PrivacyPolicyFragment.newInstance(getApplicationContext()));
					break;
				case 6:
					// クレジット
					this.showFragment(CreditsFragment.newInstance(getApplicationContext()));
					break;
				case 7:
					// フロアマップ
					this.showFragment(FloorMapFragment.newInstance(getApplicationContext()));
					break;
				case 8:
					// 会場でのご注意
					this.showFragment(RulesFragment.newInstance(getApplicationContext()));
					break;
				default:
					break;
			}
			this.transitionInProgress = false;
		}
	}

	/**
	 * 新しい Intent を受け取ります
	 *
	 * @param intent プッシュ通知で受け取ったIntent
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		LogUtil.logLocation();

		// Only "from_self" intents are handled; getIntent is not updated here, so onCreate's
		// intent stays the one it returns.
		if (intent != null && intent.getBooleanExtra("from_self", false)) {
			this.handleNotificationIntent(intent);
		} else {
			super.onNewIntent(intent);
		}
	}

	/**
	 * メニュー項目押下
	 *
	 * @param item メニュータップ
	 * @return 親クラスの処理結果
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		LogUtil.logLocation();

		int itemId = item.getItemId();
		switch (itemId) {
			// The search item added in onCreateOptionsMenu is the only item with id Menu.NONE; the
			// call to super still decides the return value.
			case Menu.NONE:
				// 検索メニューの処理は右スライドのDrawerに任せる
				if (this.rightDrawerFragment != null) {
					this.rightDrawerFragment.onOptionsItemSelect();
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LogUtil.logLocation();

		super.onPause();
		// Only the audio stream is stopped, and only when the player exists and is ready;
		// onResume's syncAudioPlayback calls checkAudio again if the setting is on.
		if (TopActivity.audioPlayer != null &&
				TopActivity.audioPlayer.isReady()) {
			if (TopActivity.audioPlayer.isAudioPlaying()) {
				TopActivity.audioPlayer.stop();
			}
		}
	}

	@Override
	protected void onResume() {
		LogUtil.logLocation();
		super.onResume();

		// 利用規約表示判断のフラグをセット
		this.termsShown = false;

		// Lowers the flag raised before DiversityActivity was started, so it is false whenever
		// this activity is in front.
		ApplicationSettings.setDiversityLaunching(this.getApplicationContext(), false);

		// 音声読み込み
		if (TopActivity.audioPlayer == null) {
			TopActivity.audioPlayer = SoundGuideManager.getGuideManager(this.getApplicationContext());
		}

		// On first use the player is initialised with the listener and the asset file and
		// voice-call volume is routed to this activity; once ready, playback just follows the
		// current setting.
		if (!TopActivity.audioPlayer.isReady()) {
			TopActivity.audioPlayer.init(this.audioListener, "infosound/AudioContents.json");
			this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		} else {
			this.syncAudioPlayback();
		}

		// 待ち状態の実行
		if (!CommonUtils.isEmpty(this.pendingTrigger)) {
			this.handlePendingTrigger();
		} else if (!CommonUtils.isEmpty(this.pendingAudioId)) {
			this.handlePendingAudio();
		} else {
			if (UserIdStore.isViewCode("B01-A01") ||
					UserIdStore.isViewCode("B01-Y")) {
				UserIdStore.setViewCode("A01");
			}
		}
	}
}
