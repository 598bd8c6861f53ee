/*
 * Drives an egg-smash session for a chosen hammer type, keeping per-type hammer totals, the coin
 * balance and won gifts, and exposing them through LiveData. startSmash moves state from 0 to 1
 * and sends one hit. Each continueSmash then counts that hit and either sends another single hit
 * or ends the session, while finishSmash sends all remaining hits as one batch. Replies are
 * handled on the main thread: they deduct the requested hits from the local total of the type used
 * and add selected gifts to gifts, which publishGifts sorts and posts. Failed smash requests go to
 * handleError and return state to 0; every subscription is held in disposables until onCleared.
 */
package app.smash;

import androidx.lifecycle.MutableLiveData;

import com.evdarex.datacenter.http.modules.base.user.account.beans.CoinNumBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.ArrayList;
import java.util.Collections;

import util.CommonUtil;
import app.model2.EggSmashResult;
import app.model2.TimeRatio;
import app.user2.RoomManager;
import app.user2.SelfRepository;
import app.viewmodel.BaseViewModel;
import app.viewmodel.ValueLiveData;

public class SmashViewModel extends BaseViewModel {
    public final ValueLiveData<Long> coinsData = new ValueLiveData<>(0L);
    public final ValueLiveData<Long> scoreData = new ValueLiveData<>(0L);
    public final ValueLiveData<Boolean> canSmashData = new ValueLiveData<>(true);
    public final ValueLiveData<Boolean> smashEnabledData = new ValueLiveData<>(true);
    public final ValueLiveData<Boolean> multiHitData = new ValueLiveData<>(false);

    /**
     * Starts at status 0 with no result. The code sets 2 when a single hit returns, 1 when a
     * one-hit session ends, and 0 on reset or between hits.
     */
    public final MutableLiveData<SmashState> stateData = new MutableLiveData<>(new SmashState(0, null));
    public final MutableLiveData<ArrayList<ConfigBean.GiftBean>> giftsData = new MutableLiveData<>();


    public int state = 0;//0-smash ,1-smashing
    /**
     * Selects which of hammerOneTotal, hammerTwoTotal or hammerThreeTotal feeds scoreData; only 0,
     * 1 and 2 are handled, and other values are reported as errors.
     */
    public int hammerType = 0;
    /**
     * Hits requested by startSmash for the session; continueSmash and finishSmash compare
     * smashedCount and pendingNum against it.
     */
    public int totalSmashNum=0;
    public int smashedCount=0;
    /**
     * Size of the most recent request, set by buildSmashRequest when the Single is built, not when
     * the server answers.
     */
    public int pendingNum = 0;
    /**
     * Replaced by a new list in each startSmash; continueSmash and finishSmash only act when state
     * is 1, so they see a non-null list.
     */
    public ArrayList<ConfigBean.GiftBean> gifts;

    public long hammerOneTotal=0;
    public long hammerTwoTotal=0;
    public long hammerThreeTotal=0;

    /**
     * Orders gifts by income, highest first. Incomes 5 and 20 give 20 - 5 = 15 > 0, so the
     * income-20 gift sorts ahead.
     */
    public static int compareByIncome(ConfigBean.GiftBean gift1, ConfigBean.GiftBean gift2) {
        return (int) (gift2.getIncome() - gift1.getIncome());
    }

    /**
     * 加载锤子配置
     *
     * @return 锤子的配置
     */
    public io.reactivex.Single<TimeRatio> loadHammerConfig(int itemId) {
        return RoomManager.getInstance().fetchHammerGoodsByType(itemId);
    }

    /**
     * 获取当前锤子剩余数量
     *
     * @return 当前锤子剩余数量的LiveData
     */
    public ValueLiveData<Long> getScoreData() {
        return scoreData;
    }

    public int getHammerType() {
        return hammerType;
    }

    /**
     * 获取是否为连续砸
     *
     * @return 是否为连续砸的LiveData, Boolean值true,则为连续砸,否则不是
     */
    public ValueLiveData<Boolean> getMultiHitData() {
        return multiHitData;
    }

    public ValueLiveData<Boolean> getSmashEnabledData() {
        return smashEnabledData;
    }

    /**
     * 获取砸的状态数据
     *
     * @return 状态数据LiveData
     */
    public MutableLiveData<SmashState> getStateData() {
        return stateData;
    }

    /**
     * 获取砸到的奖品
     *
     * @return 奖品列表LiveData
     */
    public MutableLiveData<ArrayList<ConfigBean.GiftBean>> getGiftsData() {
        return giftsData;
    }

    public final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public SmashViewModel() {
        // load the remaining count of each hammer type
        loadHammerCount(0);
        loadHammerCount(1);
        loadHammerCount(2);
    }

    /**
     * 设置砸的次数
     *
     * @param num 砸的次数
     */
    public void startSmash(int num) {
        // Only an idle model (state 0) may start. A call while smashing is reported and ignored,
        // so the running session's counters and gifts survive.
        if (state == 0) {
            state = 1;
            canSmashData.update(false);
            smashEnabledData.update(false);
            totalSmashNum=num;
            smashedCount=0;
            gifts = new ArrayList<>();
            // The first hit is always a single request; multiHitData becomes true only after it
            // succeeds, and only when more than one hit was asked for.
            disposables.add(buildInitialSmash()
                    .subscribe(giftList -> onSmashProgress(num, giftList), this::onSmashFailure));
        } else {
            CommonUtil.reportError("Wrong state: " + state);
        }
    }

    public final io.reactivex.Single<EggSmashResult> buildSmashRequest(int requestNum) {
        pendingNum = requestNum;
        // Copied into a local so the deduction applies to the type sent to the server, even if the
        // field changes before the reply.
        int hammerType = this.hammerType;
        // observeOn comes before map, so the deduction and the LiveData updates after it run on
        // the main thread, where setValue must be called.
        return RoomManager.getInstance().smashEgg(hammerType, requestNum)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(giftList -> applyHammerDeduction(hammerType, requestNum, giftList));
    }

    public final io.reactivex.Single<EggSmashResult> buildInitialSmash() {
        return buildSmashRequest(1).map(this::handleSmashRecords);
    }

    /**
     * Clamps at zero rather than going negative: a total of 2 with a request of 3 becomes max(0,
     * -1) = 0. Returns the result unchanged for the next step in the chain.
     */
    private EggSmashResult applyHammerDeduction(int hammerType, int requestNum, EggSmashResult giftList) throws Exception {
        switch (hammerType) {
            case 0:
                hammerOneTotal = Math.max(0L, hammerOneTotal - requestNum);
                scoreData.update(hammerOneTotal);
                break;
            case 1:
                hammerTwoTotal = Math.max(0L, hammerTwoTotal - requestNum);
                scoreData.update(hammerTwoTotal);
                break;
            case 2:
                hammerThreeTotal = Math.max(0L, hammerThreeTotal - requestNum);
                scoreData.update(hammerThreeTotal);
                break;
            default:
                CommonUtil.reportError("Wrong hammer type: " + hammerType);
                break;
        }
        return giftList;
    }

    private EggSmashResult handleSmashRecords(EggSmashResult giftList) throws Exception {
        // Reads only the first entry, matching the one-hit request; an empty entry list would
        // throw and reach the subscriber's error callback.
        EggSmashResult.GiftItem item = giftList.getEntries().get(0);
        if (item.isSelected()) {
            EggSmashResult.GiftItem.GiftSelection gift = item.getGift();
            stateData.setValue(new SmashState(2, gift));
            addGifts(gift);
        } else {
            stateData.setValue(new SmashState(2, null));
        }
        return giftList;
    }

    private void onSmashProgress(int totalCount, EggSmashResult giftList) throws Exception {
        multiHitData.update(totalCount > 1);
    }

    /**
     * Undoes startSmash: returns to idle, re-enables both smash flags and clears the state. Gifts
     * collected so far are kept but not published.
     */
    private void onSmashFailure(Throwable throwable) throws Exception {
        handleError(throwable);
        state = 0;
        canSmashData.update(true);
        smashEnabledData.update(true);
        multiHitData.update(false);
        stateData.setValue(new SmashState(0, null));
    }
    /**
     * 追加砸金蛋
     */
    public void continueSmash(){
        if(state == 1){
            // Counts the last request as done. With totalSmashNum 3, the first hit moves
            // smashedCount from 0 to 1; that is neither a one-hit session nor complete, so another
            // single hit is sent.
            smashedCount += pendingNum;
            // A one-hit session ends here with status 1, re-emitting the last result.
            // stateData.getValue() may be null.
            if(totalSmashNum==1){
                state = 0;
                smashEnabledData.update(true);
                canSmashData.update(true);
                stateData.setValue(new SmashState(1, stateData.getValue()!=null?stateData.getValue().getResult():null));
            }else if(smashedCount == totalSmashNum){
                state = 0;
                smashEnabledData.update(true);
                multiHitData.update(false);
                canSmashData.update(true);
                stateData.setValue(new SmashState(0, null));
                publishGifts();

            }else{
                stateData.setValue(new SmashState(0, null));
                // No success handler is needed because handleSmashRecords already updates state
                // and gifts inside the chain.
                disposables.add(buildInitialSmash().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), this::onSmashError));

            }

        }else{
            CommonUtil.reportError("Wrong state: " + state);
        }


    }
    /**
     * Runs on the main thread after a successful order. It refreshes coins and adds orderNumber,
     * which sendHammer fills with its coins argument, to the given type's total; scoreData changes
     * only if that type is currently selected.
     */
    private Boolean onSmashResult(int hammerType, int orderNumber, Boolean integer) throws Exception {
        loadCoins();
        // update the remaining count of the given hammer type
        switch (hammerType) {
            case 0: {
                hammerOneTotal += orderNumber;
                if (this.hammerType == hammerType) {
                    scoreData.update(hammerOneTotal);
                }
            }
            break;
            case 1: {
                hammerTwoTotal += orderNumber;
                if (this.hammerType == hammerType) {
                    scoreData.update(hammerTwoTotal);
                }
            }
            break;
            case 2: {
                hammerThreeTotal += orderNumber;
                if (this.hammerType == hammerType) {
                    scoreData.update(hammerThreeTotal);
                }
            }
            break;
            default: {
                CommonUtil.reportError("Wrong hammer type: " + hammerType);
            }
            break;
        }

        return integer;
    }

    /**
     * 发送锤子数目
     *
     * @param hammerItem  锤子类型
     */
    public io.reactivex.Single<Boolean> sendHammer(int hammerItem, final long hammerCount, final int coins) {
        return RoomManager.getInstance()
                .submitOrder(hammerCount, coins)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(it -> onSmashResult(hammerItem, coins, it));
    }

    /**
     * 选择当前锤子类型
     *
     * @param hammerType 锤子类型
     */
    public void selectHammerType(int hammerType) {
        // Refused while smashing, so scoreData keeps showing the total being deducted.
        if (state == 0) {
            this.hammerType = hammerType;
            switch (hammerType) {
                case 0:
                    scoreData.update(hammerOneTotal);
                    break;
                case 1:
                    scoreData.update(hammerTwoTotal);
                    break;
                case 2:
                    scoreData.update(hammerThreeTotal);
                    break;
                default:
                    CommonUtil.reportError("Wrong hammer type: " + hammerType);
                    break;
            }

        } else {
            CommonUtil.reportError("Wrong state: " + state);
        }
    }

    public ValueLiveData<Boolean> getCanSmashData() {
        return canSmashData;
    }

    public ValueLiveData<Long> getCoinsData() {
        return coinsData;
    }

    /**
     * 结束砸金蛋
     */
    public void finishSmash() {
        if (state == 1) {
            // A session with fewer than one hit is reported and left as it is, with state staying
            // 1.
            if(totalSmashNum<1){
                CommonUtil.reportError("Wrong total smash num: " + totalSmashNum);
                return;
            }
            stateData.setValue(new SmashState(0, null));
            multiHitData.update(false);
            // Hits still owed after the confirmed and pending ones. Total 10, smashed 3 and
            // pending 1 give 10 - (3 + 1) = 6, sent as one batch request of 6.
            int left = totalSmashNum-(smashedCount+pendingNum);
            if(left == 0){
                state = 0;
                canSmashData.update(true);
                smashEnabledData.update(true);
                publishGifts();

            }else{
                // The batch request sets pendingNum to left, and either outcome returns to idle
                // and publishes the gifts gathered.
                disposables.add(buildSmashRequest(left).subscribe(giftList -> onSmashBatchSuccess(giftList), this::onSmashBatchError));

            }
        }else{
            CommonUtil.reportError("Wrong state: " + state);
        }
    }


    public final void addGifts(EggSmashResult.GiftItem.GiftSelection giftSelection){
        int size = giftSelection.getCount();
        // Adds the same gift object count times; a count of 0 or less adds nothing.
        for(int i=0;i<size;i++){
            gifts.add(giftSelection.getGift());
        }
    }
    private void onSmashBatchSuccess(EggSmashResult giftList) throws Exception {
        // Unlike handleSmashRecords, this handles a batch that may carry many entries; every
        // selected entry adds its gift.
        for(EggSmashResult.GiftItem item : giftList.getEntries()){
            if(item.isSelected()){
                addGifts(CommonUtil.requireNonNull(item.getGift()));
            }
        }
        state = 0;
        canSmashData.update(true);
        smashEnabledData.update(true);
        publishGifts();
    }
    /**
     * Still publishes, so gifts won by earlier single hits reach giftsData even when the batch
     * fails.
     */
    private void onSmashBatchError(Throwable e) throws Exception {
        handleError(e);
        state = 0;
        canSmashData.update(true);
        smashEnabledData.update(true);
        publishGifts();

    }
    /**
     * Error path of a follow-up single hit from continueSmash: resets every flag and the state,
     * then publishes the gifts gathered so far.
     */
    private void onSmashError(Throwable throwable) throws Exception {
        handleError(throwable);
        state = 0;
        canSmashData.update(true);
        multiHitData.update(false);
        smashEnabledData.update(true);
        stateData.setValue(new SmashState(0, null));
        publishGifts();
    }
    public final void publishGifts(){
        // Sorts in place and posts the same list object; the next startSmash swaps in a new list
        // rather than clearing this one.
        Collections.sort(gifts,(o1,o2)->compareByIncome(o1,o2));
        giftsData.setValue(gifts);
    }
    private void onCoinsLoaded(CoinNumBean coinNumBean) throws Exception {
        coinsData.update(coinNumBean.getNum());
    }

    /**
     * 加载金币数目
     */
    public void loadCoins() {
        // Fetches the coin balance with argument 1 and writes it to coinsData on the main thread;
        // errors go to handleError.
        disposables.add(SelfRepository.getInstance()
                .fetchCoinNum(1)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCoinsLoaded, this::handleError));
    }

    private void onHammerCountLoaded(int hammerType, Long remainCount) throws Exception {
        switch (hammerType) {
            case 0:
                hammerOneTotal = remainCount;
                break;
            case 1:
                hammerTwoTotal = remainCount;
                break;
            case 2:
                hammerThreeTotal = remainCount;
                break;
            default:
                CommonUtil.reportError("Wrong hammer type: " + hammerType);
                break;
        }
        // Only the selected type's count reaches scoreData; the other totals are stored until
        // selectHammerType shows them.
        if (this.hammerType == hammerType) {
            scoreData.update(remainCount);
        }
    }

    public final void loadHammerCount(int hammerType) {
        disposables.add(RoomManager.getInstance().fetchHammerItemId(hammerType)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(it -> onHammerCountLoaded(hammerType, it), this::handleError));
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Disposing drops every pending request, so no callback runs against this model after it
        // is cleared.
        disposables.dispose();
    }

    public static class SmashState {
        public int status;
        public EggSmashResult.GiftItem.GiftSelection result;

        public SmashState(int status, EggSmashResult.GiftItem.GiftSelection result) {
            this.status = status;
            this.result = result;
        }

        public EggSmashResult.GiftItem.GiftSelection getResult() {
            return result;
        }

        public int getStatus() {
            return status;
        }

    }

}
