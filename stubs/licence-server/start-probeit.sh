#!/usr/bin/env bash
# Starts ProbeIT as a user would, with the licence-server stand-in (LicenceServer.java, beside this
# script) in place of the vendor's licence web service: builds if needed, starts the stand-in on
# 127.0.0.1:18081 (its output, the requests it received, comes out here), then runs utils.AppLauncher
# from the repository root with the JVM's HTTP proxy pointed at it. The stand-in stops with the program.
set -euo pipefail
cd "$(dirname "$0")/../.."
port=18081

java stubs/licence-server/LicenceServer.java "$port" &
server=$!
trap 'kill $server' EXIT

mvn -B -q compile org.codehaus.mojo:exec-maven-plugin:3.6.4:exec -Dexec.executable=java \
    "-Dexec.args=-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port -classpath %classpath utils.AppLauncher"
