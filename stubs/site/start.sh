#!/usr/bin/env bash
# Starts the replacement link and update site (site.LinkSite) on this machine, on the site's own
# port 443, after making its certificate and the settings that point the app's JVM at it:
# target/site/hosts (jdk.net.hosts.file) and target/site/truststore.jks (javax.net.ssl.trustStore).
# Needs the compiled classes (mvn compile). Prints the server's pid.
set -euo pipefail
cd "$(dirname "$0")/../.."
dir=target/site
mkdir -p "$dir/www"
printf '127.0.0.1 www.scanlink.example scanlink.example localhost\n::1 localhost\n' > "$dir/hosts"
if [[ ! -f $dir/site.jks ]]; then
  keytool -genkeypair -alias site -keyalg EC -groupname secp256r1 -validity 3650 \
    -dname "CN=www.scanlink.example" -ext "SAN=dns:www.scanlink.example,dns:scanlink.example" \
    -keystore "$dir/site.jks" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias site -keystore "$dir/site.jks" -storepass changeit -file "$dir/site.cer" >/dev/null 2>&1
  rm -f "$dir/truststore.jks"
  keytool -importcert -noprompt -alias site -file "$dir/site.cer" -keystore "$dir/truststore.jks" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
java -cp target/classes site.LinkSite 443 "$dir" > "$dir/site.log" 2>&1 &
pid=$!
for _ in $(seq 50); do
  grep -q listening "$dir/site.log" 2>/dev/null && { echo "$pid"; exit 0; }
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.2
done
cat "$dir/site.log" >&2
exit 1
