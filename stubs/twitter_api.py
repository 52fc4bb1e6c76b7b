"""Stand-in for the Twitter API 1.1 and its OAuth sign-in (api.twitter.com), served by
stubs/server.py over HTTPS. It keeps the accounts and tweets of stubs/data/twitter.json in memory
and changes them as it is asked: a sent tweet shows in the timelines, a retweet or a star changes
the tweet, follows change the home timeline. Sign-in is a plain stand-in: the authorization page
hands out a verifier for the account "me" of the data file, and requests are checked only for a
token it issued; without one the API answers its error 215.
"""
import json
import os
import re
import threading
import time
from urllib.parse import unquote, urlencode

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data", "twitter.json")
FORMAT = "%a %b %d %H:%M:%S +0000 %Y"
lock = threading.Lock()

with open(DATA, encoding="utf-8") as f:
    _data = json.load(f)
users = {u["screen_name"]: u for u in _data["users"]}
me = _data["me"]
tweets = {t["id"]: dict(t) for t in _data["tweets"]}
following = set(_data["following"])
favorites = set()
request_tokens = {}
access_tokens = set()
next_id = [max(tweets) + 1]


def oauth_params(headers):
    auth = headers.get("Authorization") or ""
    return {k: unquote(v) for k, v in re.findall(r'(\w+)="([^"]*)"', auth)}


def render(tweet, viewer=me):
    """A tweet as the API shows it to the signed-in user."""
    out = {"id": tweet["id"], "id_str": str(tweet["id"]), "text": tweet["text"],
           "created_at": time.strftime(FORMAT, time.gmtime(tweet["time"])),
           "user": users[tweet["user"]], "favorited": tweet["id"] in favorites,
           "retweet_count": sum(1 for t in tweets.values() if t.get("retweet_of") == tweet.get("retweet_of", tweet["id"])),
           "entities": tweet.get("entities", {"urls": []})}
    mine = [t["id"] for t in tweets.values() if t.get("retweet_of") == tweet["id"] and t["user"] == viewer]
    out["retweeted"] = bool(mine)
    if mine:
        out["current_user_retweet"] = {"id": mine[0], "id_str": str(mine[0])}
    if tweet.get("retweet_of") in tweets:
        out["retweeted_status"] = render(tweets[tweet["retweet_of"]], viewer)
    return out


def page(items, query):
    """Newest first, after since_id, up to max_id, count at most."""
    items = sorted(items, key=lambda t: t["id"], reverse=True)
    since = int(query.get("since_id", ["0"])[0] or 0)
    top = int(query.get("max_id", ["0"])[0] or 0)
    count = int(query.get("count", ["20"])[0] or 20)
    items = [t for t in items if t["id"] > since and (not top or t["id"] <= top)]
    return [render(t) for t in items[:count]]


def error(code, message, status=400):
    return status, {"errors": [{"message": message, "code": code}]}


def handle(method, path, query, form, headers):
    """Answers one request: (status, JSON-able body), or (status, text) for OAuth forms."""
    oauth = oauth_params(headers)
    with lock:
        if path == "/oauth/request_token" and method == "POST":
            token = "rq%d" % len(request_tokens)
            request_tokens[token] = {"callback": oauth.get("oauth_callback", ""), "verifier": "v" + token}
            return 200, urlencode({"oauth_token": token, "oauth_token_secret": "s" + token,
                                   "oauth_callback_confirmed": "true"})
        if path == "/oauth/authorize":
            token = query.get("oauth_token", [""])[0]
            if token not in request_tokens:
                return 401, "unknown request token"
            back = "%s?oauth_token=%s&oauth_verifier=%s" % (request_tokens[token]["callback"], token,
                                                           request_tokens[token]["verifier"])
            return 200, ("<html><body><p>Autorizar o aplicativo a usar a conta @%s?</p>"
                         "<a id='allow' href='%s'>Autorizar</a></body></html>" % (me, back))
        if path == "/oauth/access_token" and method == "POST":
            pending = request_tokens.get(oauth.get("oauth_token"))
            if not pending or oauth.get("oauth_verifier") != pending["verifier"]:
                return 401, "invalid verifier"
            token = "at%d-%s" % (len(access_tokens), me)
            access_tokens.add(token)
            return 200, urlencode({"oauth_token": token, "oauth_token_secret": "secret-" + token,
                                   "user_id": users[me]["id"], "screen_name": me})
        if oauth.get("oauth_token") not in access_tokens:
            return error(215, "Bad Authentication data")
        return api(method, path, query, form)


def api(method, path, query, form):
    arg = lambda name: (form.get(name) or query.get(name) or [""])[0]
    if path == "/1.1/statuses/user_timeline.json":
        name = arg("screen_name")
        if name not in users:
            return error(34, "Sorry, that page does not exist.", 404)
        return 200, page([t for t in tweets.values() if t["user"] == name], query)
    if path == "/1.1/statuses/home_timeline.json":
        return 200, page([t for t in tweets.values() if t["user"] in following | {me}], query)
    if path == "/1.1/search/tweets.json":
        q = arg("q").lower()
        return 200, {"statuses": page([t for t in tweets.values() if q in t["text"].lower()
                                       and "retweet_of" not in t], query)}
    if path == "/1.1/users/search.json":
        q = arg("q").lower()
        found = [u for u in users.values() if q in u["screen_name"].lower() or q in u["name"].lower()]
        return 200, found[:int(arg("count") or 20)]
    if path == "/1.1/account/verify_credentials.json":
        return 200, users[me]
    if path == "/1.1/friendships/lookup.json":
        names = [n for n in arg("screen_name").split(",") if n in users]
        return 200, [{"screen_name": n, "connections": ["following"] if n in following else ["none"]}
                     for n in names]
    if method != "POST":
        return error(34, "Sorry, that page does not exist.", 404)
    if path == "/1.1/statuses/update.json":
        text = arg("status")
        if not text or len(text) > 140:
            return error(186, "Status is over 140 characters.", 403)
        return 200, render(new_tweet({"text": text}))
    m = re.match(r"/1\.1/statuses/(retweet|destroy)/(\d+)\.json$", path)
    if m:
        tweet = tweets.get(int(m.group(2)))
        if not tweet:
            return error(144, "No status found with that ID.", 404)
        if m.group(1) == "retweet":
            if any(t.get("retweet_of") == tweet["id"] and t["user"] == me for t in tweets.values()):
                return error(327, "You have already retweeted this Tweet.", 403)
            return 200, render(new_tweet({"text": "RT @%s: %s" % (tweet["user"], tweet["text"]),
                                          "retweet_of": tweet["id"]}))
        if tweet["user"] != me:
            return error(183, "You may not delete another user's status.", 403)
        shown = render(tweet)
        del tweets[tweet["id"]]
        return 200, shown
    if path in ("/1.1/favorites/create.json", "/1.1/favorites/destroy.json"):
        tweet = tweets.get(int(arg("id") or 0))
        if not tweet:
            return error(144, "No status found with that ID.", 404)
        (favorites.add if path.endswith("create.json") else favorites.discard)(tweet["id"])
        return 200, render(tweet)
    if path in ("/1.1/friendships/create.json", "/1.1/friendships/destroy.json"):
        name = arg("screen_name")
        if name not in users:
            return error(108, "Cannot find specified user.", 404)
        (following.add if path.endswith("create.json") else following.discard)(name)
        return 200, users[name]
    return error(34, "Sorry, that page does not exist.", 404)


def new_tweet(fields):
    tweet = dict(fields, id=next_id[0], user=me, time=int(time.time()))
    urls = re.findall(r"https?://\S+", tweet["text"])
    tweet["entities"] = {"urls": [{"url": u, "expanded_url": u, "display_url": u.split("//", 1)[1]} for u in urls]}
    tweets[tweet["id"]] = tweet
    next_id[0] += 1
    return tweet
