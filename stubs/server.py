#!/usr/bin/env python3
"""Stand-in for the app's content servers (m.app.portal.example, m.app.example), the
push-alerts server (api.pushalerts.example, www.soccer-alerts.example) and, through
stubs/twitter_api.py, the Twitter API (api.twitter.com, HTTPS), which can't be reached here. The app's URLs name no port, so it listens on 127.0.0.1:80; runs point the host names at it
with stubs/hosts (-Djdk.net.hosts.file).

Feeds are built on each request from the editable files in stubs/data/ and the query the app
sends: "tamanho" is the running total of items asked for, news are grouped by day, newest first.
Images are drawn from their name, article pages from the item they belong to. Alert registrations
are kept in memory, so a later call sees them. GET /stub/requests lists the requests received;
GET /stub/offline?seconds=N makes the servers drop every other connection unanswered for N
seconds, as if they were down.
"""
import json
import os
import re
import ssl
import struct
import sys
import threading
import time
import zlib

import twitter_api
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit, quote

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
PORTAL = "/aplicativo/portal"
APP = "/aplicativo/app"
DAY = 86400

received = []
offline_until = [0.0]
alerts = {"devices": {}, "matches": {}, "teams": {}}
lock = threading.Lock()


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def size(query, default):
    try:
        return max(0, int(query.get("tamanho", [default])[0]))
    except ValueError:
        return default


def by_day(items, date_key, limit):
    """The newest `limit` items, grouped under the epoch second of their day (UTC)."""
    items = sorted(items, key=lambda i: i[date_key], reverse=True)[:limit]
    feeds = {}
    for item in items:
        feeds.setdefault(str(item[date_key] - item[date_key] % DAY), []).append(item)
    return {"feeds": feeds}


def png(name):
    """A 64x64 PNG of one solid colour taken from the name."""
    h = zlib.crc32(name.encode())
    rgb = bytes(((h >> 16) & 0xFF, (h >> 8) & 0xFF, h & 0xFF))
    raw = b"".join(b"\x00" + rgb * 64 for _ in range(64))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def page(item):
    video = item.get("video")
    body = "<h1>%s</h1><p><i>%s</i></p><p>%s</p>" % (item["title"], item.get("author", ""), item.get("content", ""))
    if video:
        body += "<video src='%s' controls></video>" % video
    return "<html><head><meta charset='utf-8'></head><body>%s</body></html>" % body


def find(items, key, value):
    return next((i for i in items if str(i.get(key)) == value), None)


def portal(path, query):
    if path == PORTAL + "/mma/config/":
        return load("pubconf.json")
    if path == PORTAL + "/mma/publicidade/":
        return load("pub.json")
    m = re.match(PORTAL + r"/mma/publicidade/xml/(\w+)$", path)
    if m and query.get("Params.styles") == ["uol-img-xml"]:
        ad = find(load("xml_ads.json"), "id", m.group(1))
        if ad:
            return ("application/xml", "<?xml version='1.0' encoding='utf-8'?><ads><banner><src>%s</src>"
                    "<clickTag>%s</clickTag><trackingTag>%s</trackingTag></banner></ads>"
                    % (ad["src"], ad["click"], ad["tracking"]))
    if path == PORTAL + "/placar/ufc/ultimas-noticias/":
        return by_day(load("noticias.json"), "published", size(query, 20))
    if path == PORTAL + "/placar/ufc/blog/":
        blog = load("blog.json")
        return by_day(blog, "published", size(query, len(blog)))
    if path == PORTAL + "/placar/ufc/fotos/indice/":
        return by_day([{k: v for k, v in a.items() if k != "photos"} for a in load("albums.json")],
                      "published", size(query, 20))
    m = re.match(PORTAL + r"/placar/ufc/fotos/album/(\w+)/$", path)
    if m:
        album = find(load("albums.json"), "id", m.group(1))
        return {"album": {"photos": album["photos"]}} if album else None
    if path == PORTAL + "/placar/ufc/calendario/":
        eventos = sorted(load("eventos.json"), key=lambda e: e["data"], reverse=True)
        return {"eventos": eventos[:size(query, 20)]}
    if path == PORTAL + "/placar/ufc/minuto-a-minuto/":
        return load("live.json")
    m = re.match(PORTAL + r"/(noticias|blog)/(\w+)\.html$", path)
    if m:
        item = find(load(m.group(1) + ".json"), "id", m.group(2))
        return ("text/html; charset=utf-8", page(item)) if item else None
    return None


def app(path, query, raw_query):
    if path == APP + "/placar/ufc/videos/indice/":
        return by_day(load("videos.json"), "date", size(query, 20))
    m = re.match(APP + r"/placar/ufc/videos/(\w+)/link/$", path)
    if m:
        video = find(load("videos.json"), "id", m.group(1))
        return {"url": video["stream"]} if video else None
    if path == APP + "/mma/":
        # A tracking hit: answered with a redirect whose Location holds spaces.
        return ("redirect", APP + "/mma/pixel?de=app mma&pagina=" + query.get("track", [""])[0])
    if path == APP + "/mma/pixel":
        return ("image/png", png(raw_query))
    return None


def push(path, query, form):
    """The push-alerts server: device registration, match and team alerts, message details."""
    ok = {"flux": {"valid": 1}, "ok": 1}
    if path == "/alerteandroid/register.ijson":
        device = form.get("data[Devices][u_key]", [""])[0]
        if not device or not form.get("data[alert_token]", [""])[0]:
            return {"flux": {"valid": 0}}
        with lock:
            alerts["devices"][device] = {k: v[-1] for k, v in form.items()}
        return ok
    m = re.match(r"/alerteandroid/unregister/([\w.]+)/(\w+)\.ijson$", path)
    if m:
        with lock:
            return ok if alerts["devices"].pop(m.group(2), None) else {"flux": {"valid": 0}}
    m = re.match(r"/gsmsocceralertes/(addmatch|addallmatch|addteam|addallteam)/([\d,]+)/(?:(-?\d+)/)?"
                 r"([\w.]+)/(\w+)/([^/]*)/([01])/([01])/([01])/([01])/(\w+)/1\.ijson$", path)
    if m:
        kind = "matches" if "match" in m.group(1) else "teams"
        flags = dict(zip(("but", "card", "temp", "com"), map(int, m.group(7, 8, 9, 10))))
        with lock:
            for i in m.group(2).split(","):
                alerts[kind].setdefault(m.group(5), {})[i] = flags
            return {"flux": {"valid": 1}, "ids": sorted(alerts[kind][m.group(5)])}
    m = re.match(r"/gsmsocceralertes/(delallmatch|delteam)/([\d,]+)/(\w+)/([\w.]+)/1(?:/1)?\.ijson$", path)
    if m:
        kind = "matches" if "match" in m.group(1) else "teams"
        with lock:
            mine = alerts[kind].get(m.group(3), {})
            removed = [i for i in m.group(2).split(",") if mine.pop(i, None)]
        return {"flux": {"valid": 1}, "removed": removed}
    m = re.match(r"/alerteandroid/notification/([\w.]+)/(\w+)/(\w*)\.ijson$", path)
    if m:
        message = find(load("messages.json"), "xid", m.group(3))
        return {"flux": {"valid": 1, "content": message["html"]}} if message else {"flux": {"valid": 0}}
    if path == "/stub/alerts":
        with lock:
            return json.loads(json.dumps(alerts))
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_VERBOSE"):
            sys.stderr.write("stub: " + fmt % args + "\n")

    def do_GET(self):
        self.answer({})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        self.answer(parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True))

    def answer(self, form):
        host = (self.headers.get("Host") or "").split(":")[0]
        parts = urlsplit(self.path)
        query = parse_qs(parts.query, keep_blank_values=True)
        if parts.path == "/stub/offline":
            offline_until[0] = time.time() + float(query.get("seconds", ["0"])[0])
            self.send(200, "text/plain", b"offline")
            return
        if time.time() < offline_until[0] and not parts.path.startswith("/stub/"):
            self.close_connection = True
            return
        with lock:
            received.append({"time": time.time(), "method": self.command, "host": host, "path": self.path,
                             "form": form})
        if host == "api.twitter.com":
            status, result = twitter_api.handle(self.command, parts.path, query, form, self.headers)
            if isinstance(result, str):
                kind = "text/html; charset=utf-8" if result.startswith("<") else "application/x-www-form-urlencoded"
                self.send(status, kind, result.encode("utf-8"))
            else:
                self.send(status, "application/json; charset=utf-8", json.dumps(result, ensure_ascii=False).encode("utf-8"))
            return
        try:
            if parts.path == "/stub/requests":
                with lock:
                    result = list(received)
            elif parts.path.startswith("/img/"):
                result = ("image/png", png(parts.path))
            elif host == "m.app.example":
                result = app(parts.path, query, parts.query)
            elif host in ("api.pushalerts.example", "www.soccer-alerts.example") or parts.path == "/stub/alerts":
                result = push(parts.path, query, form)
            else:
                result = portal(parts.path, query)
        except (KeyError, ValueError, OSError) as e:
            self.send(500, "text/plain", ("stub error: %r" % e).encode())
            return
        if result is None:
            self.send(404, "application/json", b'{"error":"not found"}')
        elif isinstance(result, tuple) and result[0] == "redirect":
            self.send(302, "text/plain", b"", {"Location": "http://%s%s" % (host, result[1])})
        elif isinstance(result, tuple):
            body = result[1] if isinstance(result[1], bytes) else result[1].encode("utf-8")
            self.send(200, result[0], body)
        else:
            self.send(200, "application/json; charset=utf-8", json.dumps(result, ensure_ascii=False).encode("utf-8"))

    def send(self, code, kind, body, headers=None):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(os.environ.get("STUB_PORT", "80"))
    # HTTPS on 443 for the hosts the app reaches over TLS, with the certificate in stubs/tls
    # (the tests trust it through stubs/tls/truststore.jks).
    tls = ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("STUB_TLS_PORT", "443"))), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(os.path.dirname(os.path.abspath(__file__)), "tls", "stub.pem"))
    tls.socket = context.wrap_socket(tls.socket, server_side=True)
    threading.Thread(target=tls.serve_forever, daemon=True).start()
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
