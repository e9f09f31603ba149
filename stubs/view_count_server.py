#!/usr/bin/env python3
"""Stand-in for the app's server, which cannot be had here.

It takes the view count that the app posts to /view_count: Base64 of the UTF-8 JSON text, as the
app's DataCodec encodes it, with packageName, viewCount, regId and uniqueId. It adds viewCount to
that user's total and answers, encoded the same way, {"status": true, "message": ...}; a body that
does not decode, or a regId that is not a positive number, gets {"status": false, "message": ...}.

Run: python3 stubs/view_count_server.py [port]   (8080, the port of the app's base_url, by default)
"""
import base64
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

totals = {}


class ViewCountHandler(BaseHTTPRequestHandler):

    def do_POST(self):
        if self.path != "/view_count":
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            request = json.loads(base64.b64decode(body, validate=True).decode("utf-8"))
            reg_id = int(request["regId"])
            view_count = int(request["viewCount"])
            if reg_id <= 0:
                raise ValueError("regId %d" % reg_id)
        except (ValueError, KeyError, TypeError):
            answer = {"status": False, "message": "Invalid request, please sign in again."}
        else:
            user = (request.get("packageName"), reg_id, request.get("uniqueId"))
            totals[user] = totals.get(user, 0) + view_count
            answer = {"status": True, "message": "Views submitted. Your total is %d." % totals[user]}
        reply = base64.b64encode(json.dumps(answer).encode("utf-8"))
        self.send_response(200)
        self.send_header("Content-Type", "text/plain; charset=utf-8")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    ThreadingHTTPServer(("127.0.0.1", port), ViewCountHandler).serve_forever()
