/*
 * Dispatches each incoming intent to one worker chosen by an integer extra and reports the outcome
 * through the base service's send methods. The integer is read as a position in WORKER_TYPE, and
 * the chosen worker is built with this service passed in. Any Exception thrown while it runs
 * becomes sendFailure with a null argument. The three timeline reads go through
 * sendSuccessWithCache, and every other type goes through sendSuccess.
 */
package com.galvimex.twitternetcolib.data;

import android.content.Intent;

import com.foxykeep.datadroid.service.WorkerService;
import com.galvimex.twitternetcolib.workers.DestroyTweet;
import com.galvimex.twitternetcolib.workers.FavoriteTweetWorker;
import com.galvimex.twitternetcolib.workers.FollowUserWorker;
import com.galvimex.twitternetcolib.workers.GetMyTweets;
import com.galvimex.twitternetcolib.workers.GetTweets;
import com.galvimex.twitternetcolib.workers.GetTweetsList;
import com.galvimex.twitternetcolib.workers.RetweetWorker;
import com.galvimex.twitternetcolib.workers.SearchTweets;
import com.galvimex.twitternetcolib.workers.SearchUsers;
import com.galvimex.twitternetcolib.workers.SendTweet;
import com.galvimex.twitternetcolib.workers.UnFavoriteTweetWorker;
import com.galvimex.twitternetcolib.workers.UnFollowUserWorker;
import com.galvimex.twitternetcolib.workers.VerifyCredentials;

public class TwitterService extends WorkerService {

    @Override
    protected void handleIntent(Intent intent, boolean isOperationAlreadyRunning) {
        // The extra is an ordinal, not a name: 4 selects SEND_TWEET because values() lists
        // GET_TWEETS, GET_TWEETS_LIST, GET_MY_TWEETS, GET_TWEETS_FOR_HASHTAG and SEND_TWEET as 0
        // to 4. An absent extra gives -1.
        int workerType = intent.getIntExtra(INTENT_EXTRA_WORKER_TYPE, -1);
        // Any number outside 0 to 12, including the -1 default, throws
        // ArrayIndexOutOfBoundsException here. This happens before the try, so the catches below
        // do not see it.
        WORKER_TYPE type = WORKER_TYPE.values()[workerType];
        try {
            switch (type) {
                // A new worker is created for each intent, and none is kept between calls.
                case GET_TWEETS: {
                    sendSuccessWithCache(intent, new GetTweets(this));
                    break;
                }
                case GET_TWEETS_LIST: {
                    sendSuccessWithCache(intent, new GetTweetsList(this));
                    break;
                }
                case GET_MY_TWEETS: {
                    sendSuccessWithCache(intent, new GetMyTweets(this));
                    break;
                }
                case GET_TWEETS_FOR_HASHTAG: {
                    sendSuccess(intent, new SearchTweets(this));
                    break;
                }
                case SEND_TWEET: {
                    sendSuccess(intent, new SendTweet(this));
                    break;
                }
                case RETWEET_TWEET: {
                    sendSuccess(intent, new RetweetWorker(this));
                    break;
                }
                case DESTROY_TWEET: {
                    sendSuccess(intent, new DestroyTweet(this));
                    break;
                }
                case STAR_TWEET: {
                    sendSuccess(intent, new FavoriteTweetWorker(this));
                    break;
                }
                case UNSTAR_TWEET: {
                    sendSuccess(intent, new UnFavoriteTweetWorker(this));
                    break;
                }
                case VERIFY_TWITTER_CREDS: {
                    sendSuccess(intent, new VerifyCredentials(this));
                    break;
                }
                case SEARCH_USERS: {
                    sendSuccess(intent, new SearchUsers(this));
                    break;
                }
                case TWITTER_FOLLOW: {
                    sendSuccess(intent, new FollowUserWorker(this));
                    break;
                }
                case TWITTER_UNFOLLOW: {
                    sendSuccess(intent, new UnFollowUserWorker(this));
                    break;
                }
                default: {
                    sendFailure(intent, null);
                    return;
                }
            }
        } catch (RuntimeException e) {
            // Runtime and checked exceptions from a worker both end as a failure reply with a null
            // argument, and nothing from the exception is passed on.
            sendFailure(intent, null);
        } catch (Exception e) {
            sendFailure(intent, null);
        }
    }

    /**
     * Constant order is what callers encode in INTENT_EXTRA_WORKER_TYPE. Because they send an
     * ordinal, inserting or reordering constants changes which worker an existing number reaches.
     */
    public static enum WORKER_TYPE {
        GET_TWEETS(false),
        GET_TWEETS_LIST(false),
        GET_MY_TWEETS(false),
        GET_TWEETS_FOR_HASHTAG(false),
        SEND_TWEET(false),
        RETWEET_TWEET(false),
        DESTROY_TWEET(false),
        STAR_TWEET(false),
        UNSTAR_TWEET(false),
        VERIFY_TWITTER_CREDS(false),
        SEARCH_USERS(false),
        TWITTER_FOLLOW(false),
        TWITTER_UNFOLLOW(false);

        /**
         * Every constant passes false, so this flag is false for all thirteen types, and
         * handleIntent never reads it.
         */
        private boolean saveInMemoryRequest;

        private WORKER_TYPE(boolean saveInMemoryRequest) {
            this.saveInMemoryRequest = saveInMemoryRequest;
        }

        public boolean saveInMemoryRequest() {
            return saveInMemoryRequest;
        }
    }
}
