@echo off
rem 启动代码生成器（更新后由Main调用）：本目录及lib下的jar为类路径，参数原样传给Main
cd /d "%~dp0"
java -cp ".;lib\*" com.garlavio.util.code.Main %*
