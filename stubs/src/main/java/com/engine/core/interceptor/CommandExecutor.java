package com.engine.core.interceptor;

/**
 * 泛微 OA 主机命令执行器的替身：直接执行命令。
 */
public class CommandExecutor {

    public <T> T execute(Command<T> command) {
        return command.execute(new CommandContext());
    }
}
