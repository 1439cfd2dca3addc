#!/usr/bin/python3
"""Stand-in for the user's calendar server, for the start and for trying the app on this machine.

It answers only what the app calls, on loopback:
  GET /index.php/login/flow (header OCS-APIREQUEST: true): a plain stand-in for the web login, which
      redirects at once to nc://login/server:<base address>&user:<user>&password:<app password>;
  PROPFIND /remote.php/dav/calendars/<user>: the calendars, one per <name>.ics file in the data folder;
  GET /remote.php/dav/calendars/<user>/<name>/?export&expand=1&accept=jcal&start=&end=: that calendar's
      events overlapping start..end (epoch seconds), recurrences expanded, as jCal.
The calendar work is done by Debian's python3-icalendar and python3-recurring-ical-events.
Run: /usr/bin/python3 stubs/calendar_server.py --port 8080 --user alice --password <app password> --data stubs/data
"""
import argparse, base64, json, re
from datetime import date, datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

import icalendar, recurring_ical_events

args = None


def calendars():
    return {f.stem: icalendar.Calendar.from_ical(f.read_bytes()) for f in sorted(Path(args.data).glob("*.ics"))}


def jcal_time(value):
    if isinstance(value, datetime):
        return "date-time", value.astimezone(timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")
    return "date", value.isoformat()


def export(cal, start, end):
    events = []
    for ev in recurring_ical_events.of(cal).between(datetime.fromtimestamp(start, timezone.utc), datetime.fromtimestamp(end, timezone.utc)):
        props = [[name, {}, "text", str(ev[name])] for name in ("summary", "location") if name in ev]
        props += [[name, {}, *jcal_time(ev[name].dt)] for name in ("dtstart", "dtend") if name in ev]
        events.append(["vevent", props, []])
    return ["vcalendar", [], events]


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body=b"", content_type="text/plain", headers={}):
        self.send_response(status)
        for k, v in {"Content-Type": content_type, "Content-Length": str(len(body)), **headers}.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def authorized(self):
        expected = "Basic " + base64.b64encode(f"{args.user}:{args.password}".encode()).decode()
        if self.headers.get("Authorization") == expected:
            return True
        self.answer(401, headers={"WWW-Authenticate": 'Basic realm="calendar"'})
        return False

    def parts(self):
        url = urlsplit(self.path)
        return re.sub("/+", "/", url.path), parse_qs(url.query, keep_blank_values=True)

    def do_GET(self):
        path, query = self.parts()
        if path == "/index.php/login/flow" and self.headers.get("OCS-APIREQUEST") == "true":
            target = f"nc://login/server:http://{self.headers['Host']}&user:{args.user}&password:{args.password}"
            return self.answer(302, headers={"Location": target})
        m = re.fullmatch(f"/remote.php/dav/calendars/{re.escape(args.user)}/([^/]+)/?", path)
        if not m or "export" not in query:
            return self.answer(404)
        if not self.authorized():
            return
        cal = calendars().get(m[1])
        if cal is None:
            return self.answer(404)
        jcal = export(cal, int(query["start"][0]), int(query["end"][0]))
        self.answer(200, json.dumps(jcal).encode(), "application/calendar+json")

    def do_PROPFIND(self):
        path, _ = self.parts()
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if path.rstrip("/") != f"/remote.php/dav/calendars/{args.user}":
            return self.answer(404)
        if not self.authorized():
            return
        home = f"/remote.php/dav/calendars/{args.user}/"
        responses = [(home, None)] + [(f"{home}{name}/", str(cal.get("X-WR-CALNAME", "")) or None) for name, cal in calendars().items()]
        body = '<?xml version="1.0"?>\n<d:multistatus xmlns:d="DAV:">\n'
        for href, name in responses:
            status = "200 OK" if name else "404 Not Found"
            body += (f"<d:response><d:href>{escape(href)}</d:href><d:propstat><d:prop><d:displayname>{escape(name or '')}</d:displayname>"
                     f"</d:prop><d:status>HTTP/1.1 {status}</d:status></d:propstat></d:response>\n")
        self.answer(207, (body + "</d:multistatus>\n").encode(), "application/xml; charset=utf-8")


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description="calendar server stand-in")
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--user", default="alice")
    parser.add_argument("--password", default="AppPassword123")
    parser.add_argument("--data", default=str(Path(__file__).parent / "data"))
    args = parser.parse_args()
    print(f"calendar server on http://127.0.0.1:{args.port}/ for {args.user}, data in {args.data}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
