#!/usr/bin/env bash
# Starts the server: SantaServlet in Jetty at http://localhost:${PORT:-8080}/santaControl/,
# on the stand-ins of stubs/ (board library, sound-card file, speech engine, Twitter).
# Sound bites are kept in ./sound-bite-library; played and spoken audio goes to $SANTA_SOUND_FILE.
set -e
cd "$(dirname "$0")"
port=${PORT:-8080}
twitter_port=${TWITTER_PORT:-8089}
bash stubs/k8055/build.sh
[ -f santa-web/target/santa.war ] || mvn -B -q -DskipTests package
java stubs/twitter/TwitterStandIn.java "$twitter_port" &
trap 'kill $!' EXIT
export ALSA_CONFIG_PATH=/usr/share/alsa/alsa.conf:$PWD/stubs/alsa/asound.conf
export SANTA_SOUND_FILE=${SANTA_SOUND_FILE:-/tmp/santa-sound.wav}
java -Djava.library.path="$PWD/stubs/k8055" -Duser.home="$PWD/stubs/speech" \
  -Dfreetts.voices=com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory \
  -Dtwitter4j.http.proxyHost=localhost -Dtwitter4j.http.proxyPort="$twitter_port" \
  -jar santa-web/target/jetty-runner.jar --port "$port" santa-web/target/santa.war
