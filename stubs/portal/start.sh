#!/usr/bin/env bash
# Starts the stand-in for the real portal (Portal.java) on 127.0.0.1:80 in the background,
# unless it already answers, and points portal.example at this machine. Runs as root.
set -eu
dir=$(cd "$(dirname "$0")" && pwd)
url=http://portal.example/index.php/Api/getlist?p=1
grep -qE '^127\.0\.0\.1[[:space:]].*portal\.example' /etc/hosts || echo '127.0.0.1 portal.example' >> /etc/hosts
curl -sf -o /dev/null "$url" && exit 0
nohup java "$dir/Portal.java" "$dir" > "${TMPDIR:-/tmp}/portal.log" 2>&1 &
for i in $(seq 1 100); do
	curl -sf -o /dev/null "$url" && exit 0
	sleep 0.2
done
echo "the portal stand-in did not start; see ${TMPDIR:-/tmp}/portal.log" >&2
exit 1
