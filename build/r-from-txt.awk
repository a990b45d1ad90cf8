# R.java of one library, made the way AGP makes it for an app: the library's own R.txt says which
# fields exist, the app's R.txt (aapt2 --output-text-symbols) gives their final values.
# usage: awk -v pkg=androidx.core -f r-from-txt.awk target/R.txt <aar>/R.txt > R.java
FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; jt[k] = $1; next }
{
  k = $2 " " $3
  if (!(k in val)) { missing++; next }   # e.g. only in a dropped -v31 folder, or gone in a newer dependency
  t = $2
  if (!(t in body)) { order[++n] = t; body[t] = "" }
  body[t] = body[t] "    public static final " jt[k] " " $3 " = " val[k] ";\n"
}
END {
  if (missing) printf "r-from-txt: %s: %d R.txt entries not in the app's resource table, skipped\n", pkg, missing > "/dev/stderr"
  printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg
  for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]]
  print "}"
}
