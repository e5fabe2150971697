#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin:build-classpath listed the resolved aars in target/aars.txt.
# 1. unpacks each aar into target/aar/<name>/, puts its classes.jar (+ libs/*.jar) into target/classes
# 2. rewrites aapt2-only syntax in the unpacked library res so Debian's aapt (v1) accepts it
# 3. compiles app res + library res into target/app.ap_ with the app's ids pinned by res/values/public.xml
# 4. generates + compiles the library R classes from each aar's R.txt (the app's own R.java is hand-written: only checked)
# 5. writes com/android/tools/test_config.properties for Robolectric (binary resources)
# 6. makes target/net: the hosts file and TLS key/trust store that point the app's server names at the stub server
set -euo pipefail
export LC_ALL=C
cd "$(dirname "$0")"
B=$PWD; T=$B/target; FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] || { echo "needs Debian's aapt, android-framework-res and unzip (see README)" >&2; exit 1; }

S=(); rm -rf $T/aar $T/app.ap_
for a in $(tr : ' ' < $T/aars.txt); do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] && S+=(-S $d/res)
done

# aapt2 -> aapt1 syntax. Resources only meaningful on API 31+ reference framework symbols that the
# API-29 framework-res.apk lacks (android:lStar, @android:color/system_*), so drop -v31+ configs;
# core's <attr name="android:lStar"/> becomes a local attr so R.styleable.ColorStateListItem_android_lStar exists.
find $T/aar/*/res -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)' -exec rm -rf {} +
find $T/aar/*/res -name '*.xml' -print0 | xargs -0 -r perl -0777 -ne 'print "$1\t$2\n" while m{<macro name="([^"]+)">(.*?)</macro>}gs' > $T/macros.tsv
find $T/aar/*/res -name '*.xml' -print0 | xargs -0 -r perl -0777 -i -pe '
  BEGIN { local $/ = "\n"; open my $f, "<", "'$T'/macros.tsv"; while (<$f>) { chomp; my ($k, $v) = split /\t/, $_, 2; $M{$k} = $v } }
  s{\s*<macro name="[^"]+">.*?</macro>}{}gs;                          # aapt2 macros: inline them
  1 while s{\@macro/([\w.]+)}{$M{$1} // die "undefined macro $1\n"}ge;
  s{<id name=}{<item type="id" name=}g;                               # <id/> shorthand
  s{<attr format="[^"]*" name="(android:\w+)"}{<attr name="$1"}g;    # format on a framework attr
  s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g;  # fraction dimen
  s{<attr name="android:lStar"/>}{<attr name="android_lStar" format="float"/>}g;
  s{"\@id/}{"\@+id/}g if $ARGV !~ m{/values[^/]*/};                     # forward @id refs in layouts
'

rm -rf $T/r-gen && mkdir -p $T/r-gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I $FW -F $T/app.ap_ \
  -J $T/r-gen --output-text-symbols $T

# the hand-written R.java must agree with what aapt assigned to every name it created (public.xml pins them)
bad=$(join <(perl -ne '$c=$1 if /class\s+(\w+)/; printf "%s/%s 0x%08x\n", $c, $1, $2 if /int\s+(\w+)\s*=\s*(\d+)/' \
  src/main/java/com/mirotia/app/R.java | sort) <(awk '{print $2"/"$3, $4}' $T/R.txt | sort) | awk '$2 != $3')
[ -z "$bad" ] || { echo "R.java ids not pinned by res/values/public.xml:"; echo "$bad"; exit 1; } >&2

# library R classes (like AGP): every symbol in the aar's R.txt, with the id aapt assigned (target/R.txt)
rm -rf $T/r-gen && perl -MFile::Path=make_path -e '
  my ($all, $out) = splice @ARGV, 0, 2; my %id;
  open my $f, "<", $all or die; while (<$f>) { my ($t, $type, $name, $v) = split " ", $_, 4; chomp $v; $id{"$type $name"} = $v }
  for my $d (@ARGV) {
    next unless -s "$d/R.txt"; local $/;
    open my $m, "<", "$d/AndroidManifest.xml" or die; my ($pkg) = <$m> =~ /package="([^"]+)"/;
    open my $r, "<", "$d/R.txt" or die; my %cls;
    for (split /\n/, <$r>) { my ($t, $type, $name) = split; my $v = $id{"$type $name"} // next;
      $cls{$type} .= "    public static final $t $name = $v;\n" }
    (my $dir = "$out/$pkg") =~ tr{.}{/}; make_path $dir; open my $o, ">", "$dir/R.java" or die;
    print $o "package $pkg;\n\npublic final class R {\n", map("  public static final class $_ {\n$cls{$_}  }\n", sort keys %cls), "}\n";
  }' $T/R.txt $T/r-gen $T/aar/*
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r-gen -name R.java)

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
EOF

# the app's server names -> this machine, and a self-signed certificate for the stub server (README: stubs/)
N=$T/net; if [ ! -f $N/trust.p12 ]; then
  mkdir -p $N
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.primary.example \
    -ext SAN=dns:api.primary.example,dns:api.backup.example -storetype PKCS12 -keystore $N/server.p12 -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias server -keystore $N/server.p12 -storepass changeit -file $N/server.pem
  keytool -importcert -noprompt -alias api-stand-in -file $N/server.pem -storetype PKCS12 -keystore $N/trust.p12 -storepass changeit
fi
echo "127.0.0.1 api.primary.example api.backup.example ip-api.com localhost $(hostname)" > $N/hosts
